/*
 * Stand-in for Slidr 2.0.6 (com.r0adkll:slidableactivity), whose classes are built against the old
 * support library (android.support.v4), which no registry serves. See com.r0adkll.slidr.Slidr.
 */
package com.r0adkll.slidr.model;

/**
 * The edge the content is dragged away from. The app slides its screens down from the top only.
 */
public enum SlidrPosition {
    TOP
}
