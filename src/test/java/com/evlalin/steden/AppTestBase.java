package com.evlalin.steden;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlalin.steden.api.ContentApi;
import com.evlalin.steden.ui.activity.ManagerActivity;
import com.evlalin.stubserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Runs the app against the content server stand-in on a free loopback port, as the README's start does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static ContentServer server;

    @Before
    public void startServer() throws IOException {
        if (server == null) {
            server = ContentServer.start(0);
        }
        // Set before every test, always with the port the shared server actually got.
        System.setProperty("content.server", "http://127.0.0.1:" + server.getPort());
    }

    /** Lets the test's requests and background work end here, so that none of it reaches the next test. */
    @After
    public void finishWork() {
        // Assumes the app's executor is a ThreadPoolExecutor; any other kind fails here with a
        // ClassCastException.
        final ThreadPoolExecutor executor = (ThreadPoolExecutor) CityApp.getInstance().getExecutor();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // All three must be idle: a queued task or a running HTTP call could still write
                // into the next test's database.
                return executor.getActiveCount() == 0 && executor.getQueue().isEmpty() && ContentApi.getClient().dispatcher().runningCallsCount() == 0;
            }
        });
        // A short pass on the main looper lets callbacks posted by the last finished work run
        // here.
        settle(100);
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void waitFor(Callable<Boolean> condition) {
        // Capped at 15 seconds, so a condition that never holds fails the test instead of hanging
        // it.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("condition not met in time");
                }
                // Callbacks posted to the main looper run only when it is idled here; the sleep
                // gives background threads time.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // fail throws an AssertionError, which is not an Exception and passes through; only
            // errors from the condition itself are wrapped.
            throw new AssertionError(e);
        }
        // One last pass, so callbacks posted just as the condition turned true run before
        // returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets pending work settle for a while. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Runs for the whole time even when nothing is pending; with millis 0 or less nothing is
        // idled.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the app the way its launcher does and waits until the initial sync has stored the views. */
    public static ManagerActivity launch() {
        // The installer grants a target SDK 22 app the manifest's permissions; Robolectric does not.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        final ManagerActivity activity = Robolectric.buildActivity(ManagerActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Stored views mark the initial sync as done; the settle after it lets the screen
                // pick them up.
                return CityApp.getDaoSession().getAppViewDao().count() > 0;
            }
        });
        settle(300);
        return activity;
    }

    public static Fragment fragmentIn(ManagerActivity activity, int frameId) {
        return activity.getSupportFragmentManager().findFragmentById(frameId);
    }

    /** The texts of the shown TextViews below the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collectTexts(view, out);
        return out;
    }

    private static void collectTexts(View view, List<String> out) {
        // GONE and INVISIBLE views are skipped with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Lays the view out at a phone's size so lists create their rows. */
    public static void layout(View view) {
        // Exact 1080 by 1920 pixels, whatever the view asks for.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
