// Stand-in for com.google.android.gms.analytics.GoogleAnalytics (Google Play services analytics, not served by any registry).
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Makes trackers. Nothing is sent anywhere: the hits the trackers send are kept here, the last
 * MAX_HITS of them.
 */
public final class GoogleAnalytics {
    static final int MAX_HITS = 100;

    private static GoogleAnalytics instance;

    private final List<Map<String, String>> hits = new ArrayList<>();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    synchronized void keep(Map<String, String> hit) {
        hits.add(hit);
        if (hits.size() > MAX_HITS) {
            hits.remove(0);
        }
    }

    /**
     * Stand-in only: the hits sent so far, oldest first, each with the Measurement Protocol keys
     * ("&tid" tracking id, "&t" hit type, "&cd" screen name, "&ec"/"&ea"/"&el"/"&ev" event fields).
     */
    public synchronized List<Map<String, String>> getSentHits() {
        return new ArrayList<>(hits);
    }
}
