// Stand-in for com.google.android.gms.analytics.GoogleAnalytics (Google Play services analytics, not served by any registry).
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Makes trackers. Nothing is sent anywhere.
 */
public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * The tracking id is ignored here; real trackers send hits under it.
     */
    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
