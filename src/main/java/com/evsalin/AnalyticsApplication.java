package com.evsalin;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application, which holds the one analytics tracker that its screens send to.
 */
public class AnalyticsApplication extends Application {
    private Tracker tracker;

    /**
     * Made on the first call. splash may call this from a background thread.
     */
    synchronized public Tracker getTracker() {
        if (tracker == null) {
            // synchronized keeps two threads from each making a tracker. Every later call returns
            // the same one.
            tracker = GoogleAnalytics.getInstance(this).newTracker("YOUR_TRACKING_ID");
        }
        return tracker;
    }
}
