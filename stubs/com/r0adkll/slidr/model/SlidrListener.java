/*
 * Stand-in for Slidr 2.0.6 (com.r0adkll:slidableactivity), whose classes are built against the old
 * support library (android.support.v4), which no registry serves. See com.r0adkll.slidr.Slidr.
 */
package com.r0adkll.slidr.model;

/**
 * Callbacks of a slider. The states are ViewDragHelper's: 0 idle, 1 dragging, 2 settling.
 */
public interface SlidrListener {

    void onSlideStateChanged(int state);

    /**
     * percent is 1 with the content in place and 0 with it slid fully away.
     */
    void onSlideChange(float percent);

    void onSlideOpened();

    void onSlideClosed();
}
