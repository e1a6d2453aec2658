/*
 * Sends screen views and events to two Google Analytics trackers: a primary one whose tracking id
 * comes from ViewDataUtils.getCurrentGan(), falling back to a fixed id when that is empty, and a
 * secondary one with a fixed id. Each public call builds fresh trackers through the two create
 * methods, which store the newest tracker in a static field, turn off automatic activity tracking
 * and turn on exception reporting. Every hit goes to the primary tracker first, then the same hit
 * goes to the secondary one.
 */
package com.evlalin.steden.util;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.evlalin.steden.api.ViewDataUtils;

public class Analytics {
    private static Tracker primaryTracker;
    private static Tracker secondaryTracker;

    /**
     * The tracking id is read again on each call, so a changed current code takes effect on the
     * next hit.
     */
    private static Tracker createPrimaryTracker(Context context) {

        String trackingCode = ViewDataUtils.getCurrentGan();

        // fall back to the default tracking id when no code is configured
        primaryTracker = GoogleAnalytics.getInstance(context).newTracker(!StringUtils.isNotEmpty(trackingCode) ? "UA-00000000-1" : trackingCode);
        // With automatic activity tracking off, screens are reported only through trackScreen.
        primaryTracker.enableAutoActivityTracking(false);
        primaryTracker.enableExceptionReporting(true);
        return primaryTracker;
    }

    public static void clearPrimaryTracker() {
        primaryTracker = null;
    }

    public static void trackScreen(Context context, String screenName ) {
        if(StringUtils.isNotEmpty("UA-00000000-1")) {

            Log.i("analytics_screenname", screenName);
            Tracker t = createPrimaryTracker(context);
            t.setScreenName(screenName);
            // An AppViewBuilder hit carries the screen name set on the tracker just before it.
            t.send(new HitBuilders.AppViewBuilder().build());

            Tracker secondary = createSecondaryTracker(context);
            secondary.setScreenName(screenName);
            secondary.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    /**
     * A null value leaves the event value unset, and category, action and label are passed through
     * as given.
     */
    public static void trackEvent(Context context, String category, String action, String label, Long value) {
        if(StringUtils.isNotEmpty("UA-00000000-1")) {

            Log.i("analytics_event", category + ">" + action + ">" + label);
            Tracker t = createPrimaryTracker(context);
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
            builder.setCategory(category).setAction(action).setLabel(label);
            if(value != null) {
                builder.setValue(value);
            }

            t.send(builder.build());

            Tracker secondary = createSecondaryTracker(context);
            // A second builder repeats the same fields, so both trackers receive an identical
            // event.
            HitBuilders.EventBuilder secondaryBuilder = new HitBuilders.EventBuilder();
            secondaryBuilder.setCategory(category).setAction(action).setLabel(label);
            if(value != null) {
                secondaryBuilder.setValue(value);
            }
            secondary.send(secondaryBuilder.build());
        }
    }

    /**
     * Like the primary tracker, but with a fixed tracking id.
     */
    private static Tracker createSecondaryTracker(Context context) {
        String trackingCode = "UA-00000000-2";
        secondaryTracker = GoogleAnalytics.getInstance(context).newTracker(trackingCode);
        secondaryTracker.enableAutoActivityTracking(false);
        secondaryTracker.enableExceptionReporting(true);
        return secondaryTracker;
    }
}
