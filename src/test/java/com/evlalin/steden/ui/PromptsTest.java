package com.evlalin.steden.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.format.DateUtils;

import com.cityinformation.grancanaria.android.R;
import com.evlalin.steden.AppTestBase;
import com.evlalin.steden.CityApp;
import com.evlalin.steden.ui.activity.ManagerActivity;
import com.evlalin.steden.ui.fragment.VandaagViewFragment;
import com.evlalin.steden.util.AppPrefs2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

/** Notification targets and the prompts a start can bring up. */
public class PromptsTest extends AppTestBase {

    @Test
    public void notificationOpensItsViewAndClearsTheExtras() {
        Intent intent = new Intent(CityApp.getInstance(), ManagerActivity.class);
        intent.putExtra("app", "havenstad");
        intent.putExtra("view", "vandaag");
        final ManagerActivity activity = Robolectric.buildActivity(ManagerActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragmentIn(activity, R.id.content_frame) instanceof VandaagViewFragment;
            }
        });
        assertFalse(activity.getIntent().hasExtra("app"));
        assertFalse(activity.getIntent().hasExtra("view"));
    }

    @Test
    public void ratingAsksAfterTenLaunchesAndTenDaysThenNoMore() {
        CityApp app = CityApp.getInstance();
        AppPrefs2.saveLongPref("rating.launchCount", 9L, app);
        AppPrefs2.saveLongPref("rating.firstLaunch", System.currentTimeMillis() - 11 * DateUtils.DAY_IN_MILLIS, app);
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate " + app.getString(R.string.app_name), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        assertTrue(AppPrefs2.getBooleanPref("cityApp.userHasRated", false, app));

        ShadowAlertDialog.reset();
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
