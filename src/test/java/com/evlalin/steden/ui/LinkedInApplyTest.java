/*
 * Tests applying to a vacancy with a LinkedIn profile against a local LinkedInServer stub, which
 * each test starts on a free port and stops afterwards; the "linkedin.server" system property
 * carries its address. The shadowed WebView only records the URLs it is told to load, so signIn
 * requests the sign-in URL itself and passes the 302 redirect to the page's WebViewClient. The
 * inherited server field records the applications sent; each test counts them before acting and
 * compares afterwards. The cases are a sign-in that applies, a revoked token that leads back to
 * sign-in, a cancelled sign-in, and a vacancy deleted while its form is open.
 */
package com.evlalin.steden.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;

import com.cityinformation.grancanaria.android.R;
import com.evlalin.steden.AppTestBase;
import com.evlalin.steden.CityApp;
import com.evlalin.steden.ui.activity.ManagerActivity;
import com.evlalin.steden.ui.fragment.LinkedInApplyFragment;
import com.evlalin.steden.ui.fragment.VacatureApplyFragment;
import com.evlalin.stubserver.LinkedInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LinkedInApplyTest extends AppTestBase {

    private LinkedInServer linkedIn;

    @Before
    public void startLinkedIn() throws IOException {
        // Port 0 lets the system pick a free port, which getPort reads back for the property.
        linkedIn = LinkedInServer.start(0);
        System.setProperty("linkedin.server", "http://127.0.0.1:" + linkedIn.getPort());
    }

    @After
    public void stopLinkedIn() {
        // The property is cleared before the stub stops, so no later test picks up the address of
        // a stopped server.
        System.clearProperty("linkedin.server");
        linkedIn.stop();
    }

    @Test
    public void signsInInTheWebViewAndAppliesWithTheProfile() throws Exception {
        ManagerActivity activity = launch();
        int before = server.getApplications().size();
        WebView web = openLinkedIn(activity);

        signIn(web);
        AlertDialog dialog = VacatureJobsTest.waitForDialog();
        assertEquals(activity.getString(R.string.apply_success_title), shadowOf(dialog).getTitle().toString());
        // The new application sits at index before, so its fields come from this sign-in: the view
        // "vacatures" and an uploaded file named linkedin.json.
        assertEquals(before + 1, server.getApplications().size());
        Map<String, String> sent = server.getApplications().get(before);
        assertEquals("vacatures", sent.get("view"));
        assertEquals("linkedin.json", sent.get("file:linkedin"));
    }

    @Test
    public void revokedTokenLeadsBackToSignIn() throws Exception {
        ManagerActivity activity = launch();
        signIn(openLinkedIn(activity));
        // Dismissing the success dialog brings the form back with the token now stored.
        VacatureJobsTest.waitForDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(300);
        int before = server.getApplications().size();

        // Signed in: the form applies with the stored token, which LinkedIn no longer accepts.
        linkedIn.revokeTokens();
        fragmentIn(activity, R.id.content_frame).getView().findViewById(R.id.btnUseLinkedIn).performClick();
        // With the token refused, the app must return to the sign-in page instead of recording an
        // application.
        waitForSignInPage(activity);
        // The progress dialog shown while applying is gone.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(before, server.getApplications().size());
    }

    @Test
    public void cancelledSignInSendsNothing() throws Exception {
        ManagerActivity activity = launch();
        int before = server.getApplications().size();
        // With cancelling switched on, the redirect that signIn hands on must not lead to an
        // application: the LinkedIn fragment stays and the count is unchanged.
        linkedIn.setCancelSignIn(true);

        signIn(openLinkedIn(activity));
        settle(500);
        assertTrue(fragmentIn(activity, R.id.content_frame) instanceof LinkedInApplyFragment);
        assertEquals(before, server.getApplications().size());
    }

    @Test
    public void vacancyGoneMeanwhileStartsNoSignIn() {
        ManagerActivity activity = launch();
        VacatureApplyFragment form = VacatureJobsTest.openApply(activity);
        // a sync drops the vacancy while its form is open
        CityApp.getDaoSession().getVacatureDao().deleteByKey(form.getArguments().getLong("com.evlalin.steden.ExtraVacaId"));
        final List<WebView> shown = new ArrayList<>();
        // Records the web view of each LinkedInApplyFragment whose view is created; false limits
        // this to this manager's own fragments, not nested ones.
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                if (f instanceof LinkedInApplyFragment) {
                    shown.add((WebView) v.findViewById(R.id.webView));
                }
            }
        }, false);
        form.getView().findViewById(R.id.btnUseLinkedIn).performClick();
        settle(300);
        // The LinkedIn fragment is created once but its web view loads no URL, and the form is
        // back in the content frame afterwards.
        assertEquals(1, shown.size());
        assertNull(shadowOf(shown.get(0)).getLastLoadedUrl());
        assertTrue(fragmentIn(activity, R.id.content_frame) == form);
    }

    /** Opens the vacancy's form and its LinkedIn button; returns the sign-in web view. */
    private static WebView openLinkedIn(ManagerActivity activity) {
        VacatureJobsTest.openApply(activity).getView().findViewById(R.id.btnUseLinkedIn).performClick();
        settle(300);
        return waitForSignInPage(activity);
    }

    /**
     * Waits until the LinkedIn fragment fills the content frame, then requires its web view to
     * have been told to load an OAuth authorization URL.
     */
    private static WebView waitForSignInPage(final ManagerActivity activity) {
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragmentIn(activity, R.id.content_frame) instanceof LinkedInApplyFragment;
            }
        });
        WebView web = (WebView) fragmentIn(activity, R.id.content_frame).getView().findViewById(R.id.webView);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("/oauth/v2/authorization?"));
        return web;
    }

    /**
     * Does what the WebView does with the sign-in page: requests it and hands the redirect it
     * answers with to the page's WebViewClient.
     */
    private static void signIn(WebView web) throws IOException {
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        // Redirects are not followed, so the 302 status and its Location header can be read
        // directly.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        String redirect = page.getHeaderField("Location");
        page.disconnect();
        // shouldOverrideUrlLoading must return true: the client handles the redirect itself rather
        // than leaving the page to load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));
    }
}
