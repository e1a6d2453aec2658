// Stand-in for com.google.android.gms.analytics.Tracker (Google Play services analytics, not served by any registry).
package com.google.android.gms.analytics;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends hits for one tracking id. Each hit carries the tracker's own fields (tracking id, screen
 * name) plus the hit's, and is kept by GoogleAnalytics.
 */
public class Tracker {
    private final GoogleAnalytics analytics;
    private final Map<String, String> fields = new HashMap<>();

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        fields.put("&tid", trackingId);
    }

    public void set(String key, String value) {
        if (value == null) {
            fields.remove(key);
        } else {
            fields.put(key, value);
        }
    }

    public String get(String key) {
        return fields.get(key);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    /** The stand-in watches no activities, so screens come only from setScreenName and send. */
    public void enableAutoActivityTracking(boolean enabled) {
    }

    /** The stand-in installs no crash handler, so no exception hits are made. */
    public void enableExceptionReporting(boolean enabled) {
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(fields);
        hit.putAll(params);
        analytics.keep(Collections.unmodifiableMap(hit));
    }
}
