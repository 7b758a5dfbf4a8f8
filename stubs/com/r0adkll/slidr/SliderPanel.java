/*
 * Stand-in for Slidr 2.0.6 (com.r0adkll:slidableactivity), whose classes are built against the old
 * support library (android.support.v4), which no registry serves. See com.r0adkll.slidr.Slidr.
 */
package com.r0adkll.slidr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;
import androidx.fragment.app.FragmentActivity;

import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrInterface;
import com.r0adkll.slidr.model.SlidrListener;

/**
 * Holds the content view and lets it be dragged down from the top edge. The part of the panel the
 * content uncovers is dimmed by the scrim, from scrimStartAlpha with the content in place to
 * scrimEndAlpha with it slid away.
 */
@SuppressLint("ViewConstructor")
class SliderPanel extends FrameLayout {

    private static final int MIN_FLING_VELOCITY = 400; // dips per second

    private final View content;
    private final SlidrConfig config;
    private final ViewDragHelper dragHelper;
    private final Paint scrimPaint = new Paint();
    private boolean locked;
    private boolean edgeTouched;

    /**
     * Only the top position is handled, since config.getPosition() is never read; Slidr's own
     * panel chooses its drag behaviour by position.
     */
    private final ViewDragHelper.Callback callback = new ViewDragHelper.Callback() {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == content && !locked && (!config.isEdgeOnly() || edgeTouched);
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return Math.max(0, Math.min(top, getHeight()));
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return child.getLeft();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return getHeight();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int top = releasedChild.getTop();
            int topThreshold = (int) (getHeight() * config.getDistanceThreshold());
            boolean close;
            if (yvel > 0) {
                close = yvel > config.getVelocityThreshold() || top > topThreshold;
            } else {
                close = yvel == 0 && top > topThreshold;
            }
            dragHelper.settleCapturedViewAt(releasedChild.getLeft(), close ? getHeight() : 0);
            invalidate();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            float percent = getHeight() == 0 ? 1f : 1f - (float) top / getHeight();
            SlidrListener listener = config.getListener();
            if (listener != null) {
                listener.onSlideChange(percent);
            }
            float alpha = percent * (config.getScrimStartAlpha() - config.getScrimEndAlpha()) + config.getScrimEndAlpha();
            scrimPaint.setAlpha((int) (alpha * 255));
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            SlidrListener listener = config.getListener();
            if (listener != null) {
                listener.onSlideStateChanged(state);
            }
            if (state != ViewDragHelper.STATE_IDLE) {
                return;
            }
            if (content.getTop() == 0) {
                if (listener != null) {
                    listener.onSlideOpened();
                }
            } else if (content.getTop() >= getHeight()) {
                onClosed();
            }
        }
    };

    SliderPanel(Context context, View content, SlidrConfig config) {
        super(context);
        this.content = content;
        this.config = config;
        setWillNotDraw(false);
        // Sensitivity is fixed at 1 here; Slidr reads it from the config.
        dragHelper = ViewDragHelper.create(this, 1f, callback);
        dragHelper.setMinVelocity(MIN_FLING_VELOCITY * getResources().getDisplayMetrics().density);
        scrimPaint.setColor(Color.BLACK);
        scrimPaint.setAlpha((int) (config.getScrimStartAlpha() * 255));
    }

    private void onClosed() {
        SlidrListener listener = config.getListener();
        if (listener != null) {
            listener.onSlideClosed();
        }
        if (getContext() instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) getContext();
            if (activity.getSupportFragmentManager().getBackStackEntryCount() == 0) {
                activity.finish();
                activity.overridePendingTransition(0, 0);
            } else {
                activity.getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (locked) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The edge band is tested here by the down event's y against
            // config.getEdgeSize(getHeight()). Slidr instead asks ViewDragHelper's own edge
            // tracking whether the edge was touched.
            edgeTouched = ev.getY() < config.getEdgeSize(getHeight());
        }
        try {
            return dragHelper.shouldInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // A pointer the helper has not seen the start of (multi-touch quirks).
            return false;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (locked) {
            return false;
        }
        try {
            dragHelper.processTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (content.getTop() > 0) {
            canvas.drawRect(0, 0, getWidth(), content.getTop(), scrimPaint);
        }
    }

    SlidrInterface getDefaultInterface() {
        return new SlidrInterface() {
            @Override
            public void lock() {
                dragHelper.abort();
                locked = true;
            }

            @Override
            public void unlock() {
                dragHelper.abort();
                locked = false;
            }
        };
    }
}
