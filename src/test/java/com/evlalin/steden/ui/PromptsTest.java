/*
 * Tests of what a launch can bring up besides the home screen: a view named in the launch intent's
 * extras, the rating prompt driven by counters in AppPrefs, and the update prompt for a higher
 * required version. The update test writes a changed copy of the packaged apps.json into a temp
 * directory and points the content.data system property at it before launching. servePackagedData
 * clears that property after every test. Dialogs are read through ShadowAlertDialog and started
 * activities through the activity's shadow.
 */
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
import com.evlalin.steden.util.AppPrefs;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** Notification targets and the prompts a start can bring up. */
public class PromptsTest extends AppTestBase {

    @Test
    public void notificationOpensItsViewAndClearsTheExtras() {
        Intent intent = new Intent(CityApp.getInstance(), ManagerActivity.class);
        intent.putExtra("app", "havenstad");
        intent.putExtra("view", "vandaag");
        // setup() takes the activity built with this intent through create, start and resume.
        final ManagerActivity activity = Robolectric.buildActivity(ManagerActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragmentIn(activity, R.id.content_frame) instanceof VandaagViewFragment;
            }
        });
        // Both extras must be gone once handled, so the same intent cannot open the view again.
        assertFalse(activity.getIntent().hasExtra("app"));
        assertFalse(activity.getIntent().hasExtra("view"));
    }

    @Test
    public void ratingAsksAfterTenLaunchesAndTenDaysThenNoMore() {
        CityApp app = CityApp.getInstance();
        // With the stored count at 9 this launch is the tenth, and a first launch 11 days back is
        // past the ten days.
        AppPrefs.saveLongPref("rating.launchCount", 9L, app);
        AppPrefs.saveLongPref("rating.firstLaunch", System.currentTimeMillis() - 11 * DateUtils.DAY_IN_MILLIS, app);
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate " + app.getString(R.string.app_name), shadowOf(dialog).getTitle().toString());
        // The positive button must store userHasRated as true.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        assertTrue(AppPrefs.getBooleanPref("cityApp.userHasRated", false, app));

        // Clearing the shadow's dialogs makes a null below mean the second launch showed no prompt
        // at all.
        ShadowAlertDialog.reset();
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void higherRequiredVersionOffersTheServedDownload() throws Exception {
        JsonObject apps = JsonParser.parseReader(new InputStreamReader(getClass().getClassLoader()
                .getResourceAsStream("stubs/server/apps.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        // Only the first app's required version is changed; the rest of the packaged data is
        // written back unchanged.
        apps.getAsJsonArray("apps").get(0).getAsJsonObject().getAsJsonObject("required").addProperty("version", "5.10");
        File data = Files.createTempDirectory("content-data").toFile();
        Files.write(new File(data, "apps.json").toPath(), apps.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("content.data", data.getPath());

        ManagerActivity activity = launch();
        // The update prompt shows only after the served data has come in, so the test waits for a
        // dialog to exist.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A new version of " + activity.getString(R.string.app_name) + " is available. Please update the app.",
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        // The positive button must start an ACTION_VIEW intent for the served download page.
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://content.evlalin.net/files/update.html", download.getDataString());
    }

    /**
     * Runs after every test, so later tests go back to the packaged data.
     */
    @After
    public void servePackagedData() {
        System.clearProperty("content.data");
    }
}
