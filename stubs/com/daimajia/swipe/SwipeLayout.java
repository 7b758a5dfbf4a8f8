// Stand-in for AndroidSwipeLayout's SwipeLayout (no registry serves the library): a row whose top
// (last) child is dragged aside to uncover the view added for that edge. Only the members this
// app calls.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

import java.util.EnumMap;
import java.util.Map;

public class SwipeLayout extends FrameLayout {

    public enum ShowMode {
        LayDown,
        PullOut
    }

    /**
     * This stub has only Left and Right, while the library's DragEdge also has Top and Bottom, so
     * no vertical swipe can be set up here.
     */
    public enum DragEdge {
        Left,
        Right
    }

    private final Map<DragEdge, View> dragViews = new EnumMap<>(DragEdge.class);
    private final ViewDragHelper dragHelper;
    private ShowMode showMode = ShowMode.PullOut;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return child == getSurfaceView();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                int rightWidth = dragViews.containsKey(DragEdge.Right) ? dragViews.get(DragEdge.Right).getWidth() : 0;
                int leftWidth = dragViews.containsKey(DragEdge.Left) ? dragViews.get(DragEdge.Left).getWidth() : 0;
                return Math.max(-rightWidth, Math.min(leftWidth, left));
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return getWidth();
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                layoutDragViews(left);
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                int left = releasedChild.getLeft();
                View edgeView = left < 0 ? dragViews.get(DragEdge.Right) : dragViews.get(DragEdge.Left);
                int target = 0;
                // This stub settles only on how far the surface was dragged, opening past half the
                // edge view's width. It ignores xvel and yvel, unlike the library, which also
                // opens or closes on a fast fling.
                if (edgeView != null && Math.abs(left) > edgeView.getWidth() / 2) {
                    target = left < 0 ? -edgeView.getWidth() : edgeView.getWidth();
                }
                dragHelper.settleCapturedViewAt(target, releasedChild.getTop());
                invalidate();
            }
        });
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        requestLayout();
    }

    public void addDrag(DragEdge edge, View child) {
        dragViews.put(edge, child);
        requestLayout();
    }

    public void close(boolean smooth) {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        if (smooth && dragHelper.smoothSlideViewTo(surface, 0, surface.getTop())) {
            invalidate();
        } else {
            surface.offsetLeftAndRight(-surface.getLeft());
            layoutDragViews(0);
        }
    }

    private View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    /**
     * PullOut keeps an edge view beside the surface; LayDown leaves it under the surface.
     */
    private void layoutDragViews(int surfaceLeft) {
        for (Map.Entry<DragEdge, View> entry : dragViews.entrySet()) {
            View view = entry.getValue();
            int width = view.getWidth();
            int left;
            if (entry.getKey() == DragEdge.Right) {
                left = showMode == ShowMode.PullOut ? getWidth() + surfaceLeft : getWidth() - width;
            } else {
                left = showMode == ShowMode.PullOut ? surfaceLeft - width : 0;
            }
            view.layout(left, view.getTop(), left + width, view.getBottom());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View surface = getSurfaceView();
        layoutDragViews(surface == null ? 0 : surface.getLeft());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return dragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }
}
