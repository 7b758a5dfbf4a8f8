/*
 * Stand-in for Slidr 2.0.6 (com.r0adkll:slidableactivity), whose classes are built against the old
 * support library (android.support.v4), which no registry serves. See com.r0adkll.slidr.Slidr.
 */
package com.r0adkll.slidr.model;

/**
 * Handle of an attached slider: while locked, touches go to the content and nothing slides.
 */
public interface SlidrInterface {

    void lock();

    void unlock();
}
