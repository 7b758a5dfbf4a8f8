// Stand-in for Google Play services Analytics, which is not served as a package that runs off a
// device: it hands out trackers that keep the hits they are given and send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final List<Tracker> trackers = new ArrayList<>();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public synchronized Tracker newTracker(String trackingId) {
        Tracker tracker = new Tracker(trackingId);
        trackers.add(tracker);
        return tracker;
    }

    public void setLocalDispatchPeriod(int seconds) {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void dispatchLocalHits() {
    }
}
