// Stand-in for com.google.android.gms.analytics.Tracker (Google Play services analytics, not served by any registry).
package com.google.android.gms.analytics;

import java.util.Map;

/**
 * Sends hits for one tracking id; the stand-in drops each hit.
 */
public class Tracker {

    Tracker() {
    }

    /**
     * Ignored here; real trackers attach the screen name to later hits.
     */
    public void setScreenName(String screenName) {
    }

    /** The stand-in watches no activities, so screens come only from setScreenName and send. */
    public void enableAutoActivityTracking(boolean enabled) {
    }

    /** The stand-in installs no crash handler, so no exception hits are made. */
    public void enableExceptionReporting(boolean enabled) {
    }

    public void send(Map<String, String> params) {
    }
}
