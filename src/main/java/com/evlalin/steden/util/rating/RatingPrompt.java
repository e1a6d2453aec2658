package com.evlalin.steden.util.rating;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.format.DateUtils;

import com.evlalin.steden.util.AppPrefs;

/**
 * Counts app launches and shows the given rating dialog once the app has been launched often
 * enough and was first launched long enough ago. Each show() call counts as one launch. Whether
 * the user already answered is the caller's to check; the dialog's buttons record that.
 */
public class RatingPrompt {

    private static final String LaunchCountProperty = "rating.launchCount";
    private static final String FirstLaunchProperty = "rating.firstLaunch";

    private final Activity activity;
    private AlertDialog.Builder dialogBuilder;
    /**
     * Both default to 0, so with neither set the dialog shows from the first show() call on.
     */
    private long launchTimes;
    private long daysUntilPrompt;

    public RatingPrompt(Activity activity) {
        this.activity = activity;
    }

    public RatingPrompt setDialogBuilder(AlertDialog.Builder dialogBuilder) {
        this.dialogBuilder = dialogBuilder;
        return this;
    }

    public RatingPrompt setLaunchTimes(long launchTimes) {
        this.launchTimes = launchTimes;
        return this;
    }

    public RatingPrompt setDaysUntilPrompt(long daysUntilPrompt) {
        this.daysUntilPrompt = daysUntilPrompt;
        return this;
    }

    /**
     * Records this launch, then shows the dialog when both thresholds are reached. For example with
     * 10 launches and 10 days, the 10th launch shows it only if the first was 10 or more days ago.
     */
    public void show() {
        long now = System.currentTimeMillis();
        // Counted before the check, so the Nth call is the Nth launch.
        long launchCount = AppPrefs.getLongPref(LaunchCountProperty, 0L, activity) + 1;
        long firstLaunch = AppPrefs.getLongPref(FirstLaunchProperty, 0L, activity);

        AppPrefs.saveLongPref(LaunchCountProperty, launchCount, activity);
        // 0 means no first launch stored yet. The first call stores now, so any daysUntilPrompt
        // above 0 keeps that call from showing the dialog.
        if (firstLaunch == 0L) {
            firstLaunch = now;
            AppPrefs.saveLongPref(FirstLaunchProperty, firstLaunch, activity);
        }

        // Days become milliseconds: 10 days is 864,000,000 ms.
        if (launchCount >= launchTimes && now - firstLaunch >= daysUntilPrompt * DateUtils.DAY_IN_MILLIS
                && dialogBuilder != null && !activity.isFinishing()) {
            // Every later call that passes both tests shows the dialog again, as the count only
            // grows.
            dialogBuilder.show();
        }
    }
}
