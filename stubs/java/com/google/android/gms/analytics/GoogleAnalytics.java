package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics service's entry point, whose closure is not served here: it makes
 * trackers that write their hits to the log.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    /**
     * The context is ignored here, while the real service uses it.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
