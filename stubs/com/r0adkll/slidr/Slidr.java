/*
 * Stand-in for Slidr 2.0.6 (com.r0adkll:slidableactivity). Its classes are built against the old
 * support library (android.support.v4: ViewDragHelper's ScrollerCompat, MotionEventCompat,
 * ViewCompat, FragmentActivity), which no registry serves, so Slidr.replace would fail at run time
 * with androidx. This one has the members the app calls and does the same work with
 * androidx.customview.widget.ViewDragHelper: the content view can be dragged down from the top and
 * is slid away when released past the distance or velocity threshold.
 */
package com.r0adkll.slidr;

import android.view.View;
import android.view.ViewGroup;

import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrInterface;

public final class Slidr {

    private Slidr() {
    }

    /**
     * Puts a slider panel in the place of oldScreen (same parent, first child, same layout
     * parameters) with oldScreen inside it. oldScreen loses its id, as with the library, so a
     * second lookup by that id finds nothing. When it has been slid away, the listener's
     * onSlideClosed runs and then the host's back stack is popped, or the host finishes when the
     * back stack is empty.
     */
    public static SlidrInterface replace(View oldScreen, SlidrConfig config) {
        ViewGroup parent = (ViewGroup) oldScreen.getParent();
        ViewGroup.LayoutParams params = oldScreen.getLayoutParams();
        parent.removeView(oldScreen);
        SliderPanel panel = new SliderPanel(oldScreen.getContext(), oldScreen, config);
        panel.setId(View.generateViewId());
        oldScreen.setId(View.generateViewId());
        panel.addView(oldScreen);
        parent.addView(panel, 0, params);
        return panel.getDefaultInterface();
    }
}
