/*
 * Robolectric tests of the jobs screens fed by the stub server. They cover the vacancy list with
 * paging and refresh, a list whose page request fails, and a web-type list that opens a page. They
 * also cover the detail with its video and share action, the contact card's dial, copy, mail and
 * profile actions, and the application form's validation, upload and behaviour when left during
 * sending. Helpers chain to reach each screen: openFromMenu taps a side menu entry by view
 * identifier, openHavenmeester opens one vacancy from that list, and openApply opens its form.
 * waitForRows, clickRow and waitForDialog wait on or act on what the fragments show. pickCv writes
 * a small file and hands it to the form as if the file picker had returned it.
 */
package com.evlalin.steden.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.cityinformation.grancanaria.android.R;
import com.evlalin.steden.AppTestBase;
import com.evlalin.steden.CityApp;
import com.evlalin.steden.data.AppView;
import com.evlalin.steden.data.AppViewDao;
import com.evlalin.steden.ui.activity.ManagerActivity;
import com.evlalin.steden.ui.fragment.VacatureApplyFragment;
import com.evlalin.steden.ui.fragment.VacatureContactFragment;
import com.evlalin.steden.ui.fragment.VacatureDetailFragment;
import com.evlalin.steden.ui.fragment.VacatureListFragment;
import com.evlalin.steden.ui.fragment.WebViewFragment;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

public class VacatureJobsTest extends AppTestBase {

    @Test
    public void jobsListShowsServedVacanciesSortedPagesOnAndRefreshes() {
        ManagerActivity activity = launch();
        openFromMenu(activity, "vacatures");
        final VacatureListFragment list = (VacatureListFragment) fragmentIn(activity, R.id.content_frame);

        // Page 0 holds three of the four vacancies; reaching the list's end fetches page 1.
        waitForRows(list, 4);
        List<String> rows = texts(rowsOf(list));
        // Each row adds its title and then its subtitle. The second row's subtitle carries extra
        // fields joined by " | ".
        assertEquals(rows.toString(), Arrays.asList("Kok", "Havenstad", "Havenmeester", "Havenstad | MBO | 36", "Schipper", "Havenstad", "Loodsassistent", "Duinwijk"), rows);

        // Emptying the table first means the count can only reach four again if the refresh
        // fetched the pages anew.
        CityApp.getDaoSession().getVacatureDao().deleteAll();
        // What the list's pull-down gesture ends in (under Robolectric the drag never starts).
        list.onRefresh((PullToRefreshListView) list.getView().findViewById(R.id.listView));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Laying out inside the condition lets the list take in refreshed data between
                // checks.
                layout(list.getView());
                return CityApp.getDaoSession().getVacatureDao().count() == 4;
            }
        });
        waitForRows(list, 4);
    }

    /**
     * The test passes once the list stops refreshing, so an error path that kept the spinner
     * running would never satisfy the condition.
     */
    @Test
    public void jobsListEndsItsSpinnerWhenThePageCannotBeFetched() {
        ManagerActivity activity = launch();
        AppViewDao views = CityApp.getDaoSession().getAppViewDao();
        // The list's page request reaches no server.
        AppView jobs = views.queryBuilder().where(AppViewDao.Properties.Identifier.eq("vacatures")).list().get(0);
        jobs.setUrl("http://127.0.0.1:1/");
        // The changed URL is written back through the DAO before the view opens, so the list reads
        // it when it fetches.
        views.update(jobs);
        openFromMenu(activity, "vacatures");
        final PullToRefreshListView listView = (PullToRefreshListView) fragmentIn(activity, R.id.content_frame).getView().findViewById(R.id.listView);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !listView.isRefreshing();
            }
        });
    }

    @Test
    public void webJobOpensTheVacancyPage() {
        ManagerActivity activity = launch();
        openFromMenu(activity, "vacatures-web");
        VacatureListFragment list = (VacatureListFragment) fragmentIn(activity, R.id.content_frame);
        // The web-type jobs view lists two entries, and tapping one replaces the list with a web
        // view fragment.
        waitForRows(list, 2);

        clickRow(list, "Gids");
        assertTrue(fragmentIn(activity, R.id.content_frame) instanceof WebViewFragment);
        WebView web = findWebView(fragmentIn(activity, R.id.content_frame).getView());
        assertEquals("http://content.evlalin.net/files/havenstad/artikel.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void detailShowsTextsVideoAndShares() {
        ManagerActivity activity = launch();
        VacatureDetailFragment detail = openHavenmeester(activity);

        // The title is the first text and a subtitle starting with the city name is the second.
        // The rest may appear anywhere in the detail, including the text the video player shows.
        List<String> shown = texts(detail.getView());
        assertEquals("Havenmeester", shown.get(0));
        assertTrue(shown.toString(), shown.get(1).startsWith("Havenstad - "));
        String all = shown.toString();
        for (String text : Arrays.asList("Toezicht op de haven", "Beheert de haven.", "Nuchter",
                "Je houdt de haven veilig en schoon.", "MBO 4", "Goed salaris", "YouTube hv-haven-01 (playing)")) {
            assertTrue(all, all.contains(text));
        }

        detail.getView().findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Share goes through a chooser, and the real share intent is the chooser's EXTRA_INTENT.
        // Its text is checked exactly, page URL included.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Vacature havenmeester http://content.evlalin.net/files/havenstad/artikel.html",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // Opened again, the vacancy has one video player.
        activity.onBackPressed();
        settle(300);
        clickRow((VacatureListFragment) fragmentIn(activity, R.id.content_frame), "Havenmeester");
        int players = 0;
        // The player fragment sits in the framework FragmentManager, not the support one, so that
        // is the manager counted.
        for (android.app.Fragment f : activity.getFragmentManager().getFragments()) {
            players += f instanceof YouTubePlayerFragment ? 1 : 0;
        }
        assertEquals(1, players);
    }

    @Test
    public void contactShowsThePersonAndCallsMailsAndOpensProfile() {
        ManagerActivity activity = launch();
        VacatureDetailFragment detail = openHavenmeester(activity);
        detail.getView().findViewById(R.id.btnContactpersoon).performClick();
        settle(300);
        View contact = ((VacatureContactFragment) fragmentIn(activity, R.id.content_frame)).getView();
        List<String> shown = texts(contact);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Anna de Vries", "Recruiter", "anna@havenstad.example", "010-5550130")));

        contact.findViewById(R.id.phone_holder).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial data puts a plus before the number as shown on the card.
        assertEquals("tel:+010-5550130", dial.getDataString());
        // with no app to dial, the number is copied
        shadowOf(activity.getApplication()).checkActivities(true);
        contact.findViewById(R.id.phone_holder).performClick();
        shadowOf(activity.getApplication()).checkActivities(false);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("010-5550130", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        contact.findViewById(R.id.email_holder).performClick();
        // Mail also goes through a chooser, so the mailto intent is read from EXTRA_INTENT and
        // checked by scheme and address.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("anna@havenstad.example", mail.getData().getSchemeSpecificPart());

        contact.findViewById(R.id.btnLinkedIn).performClick();
        // The profile button's intent carries the profile URL as its data, with no chooser around
        // it.
        assertEquals("https://www.linkedin.com/in/anna-de-vries", shadowOf(activity).getNextStartedActivity().getDataString());

        // A vacancy without a contact person opens the card empty.
        activity.onBackPressed();
        // The two back presses leave the contact card and then the detail, returning to the list.
        activity.onBackPressed();
        settle(300);
        clickRow((VacatureListFragment) fragmentIn(activity, R.id.content_frame), "Schipper");
        fragmentIn(activity, R.id.content_frame).getView().findViewById(R.id.btnContactpersoon).performClick();
        settle(300);
        // Only the fragment type is checked: the card must still open for a vacancy that has no
        // contact.
        assertTrue(fragmentIn(activity, R.id.content_frame) instanceof VacatureContactFragment);
    }

    @Test
    public void applyKeepsTypedFieldsRefusesEmptyOneAndSendsTheCv() throws Exception {
        ManagerActivity activity = launch();
        VacatureApplyFragment apply = openApply(activity);
        View form = apply.getView();
        type(form, R.id.txtFirstName, "Sanne");
        type(form, R.id.txtPhone, "0612345678");
        type(form, R.id.txtEmail, "sanne@example.nl");
        type(form, R.id.txtComments, "Graag");
        // The stub server keeps applications across tests, so counting first lets the assertions
        // look only at what this test adds.
        int before = server.getApplications().size();

        form.findViewById(R.id.btnSolliciteren).performClick();
        assertEquals(activity.getString(R.string.input_required_surname),
                String.valueOf(((TextView) form.findViewById(R.id.txtLastName)).getError()));

        type(form, R.id.txtLastName, "Visser");
        // The picker offers PDF and Word files.
        form.findViewById(R.id.btnFileSelect).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        String[] offered = pick.getStringArrayExtra(Intent.EXTRA_MIME_TYPES);
        for (String type : Arrays.asList("application/pdf", "application/msword")) {
            boolean shown = false;
            for (String wanted : offered != null ? offered : new String[] {pick.getType()}) {
                shown |= ClipDescription.compareMimeTypes(type, wanted);
            }
            assertTrue(type, shown);
        }
        pickCv(activity, apply);
        // startsWith lets the label carry more text after the file name.
        assertTrue(((TextView) form.findViewById(R.id.cv_filename)).getText().toString().startsWith("cv.pdf"));

        // A second tap while the first is sent sends nothing more.
        form.findViewById(R.id.btnSolliciteren).performClick();
        form.findViewById(R.id.btnSolliciteren).performClick();
        AlertDialog dialog = waitForDialog();
        assertEquals(activity.getString(R.string.apply_success_title), shadowOf(dialog).getTitle().toString());
        settle(500);
        assertEquals(before + 1, server.getApplications().size());
        // Index before is the first application added by this test, one past those that were
        // present earlier.
        Map<String, String> sent = server.getApplications().get(before);
        assertEquals("401", sent.get("item"));
        assertEquals("Sanne", sent.get("first_name"));
        assertEquals("Visser", sent.get("last_name"));
        assertEquals("0612345678", sent.get("phone"));
        assertEquals("sanne@example.nl", sent.get("email"));
        assertEquals("Graag", sent.get("comment"));
        // The file part is recorded under the key file:cv with the uploaded file's name as its
        // value.
        assertEquals("cv.pdf", sent.get("file:cv"));

        // The form comes back filled in with what was typed.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(300);
        assertTrue(fragmentIn(activity, R.id.content_frame) instanceof VacatureDetailFragment);
        fragmentIn(activity, R.id.content_frame).getView().findViewById(R.id.btnSolliciteren).performClick();
        settle(300);
        List<String> again = texts(fragmentIn(activity, R.id.content_frame).getView());
        assertTrue(again.toString(), again.containsAll(Arrays.asList("Sanne", "Visser", "0612345678", "sanne@example.nl")));
    }

    @Test
    public void applyWithoutCvShowsTheErrorDialog() {
        ManagerActivity activity = launch();
        View form = openApply(activity).getView();
        type(form, R.id.txtFirstName, "Sanne");
        type(form, R.id.txtLastName, "Visser");
        type(form, R.id.txtPhone, "0612345678");
        type(form, R.id.txtEmail, "sanne@example.nl");
        int before = server.getApplications().size();

        form.findViewById(R.id.btnSolliciteren).performClick();
        assertEquals(activity.getString(R.string.apply_error_title), shadowOf(waitForDialog()).getTitle().toString());
        assertEquals(before, server.getApplications().size());
    }

    @Test
    public void applyLeftWhileSendingStillSends() throws Exception {
        ManagerActivity activity = launch();
        VacatureApplyFragment apply = openApply(activity);
        View form = apply.getView();
        type(form, R.id.txtFirstName, "Sanne");
        type(form, R.id.txtLastName, "Visser");
        type(form, R.id.txtPhone, "0612345678");
        type(form, R.id.txtEmail, "sanne@example.nl");
        pickCv(activity, apply);
        final int before = server.getApplications().size();

        // The upload waits behind other work until the user has gone back.
        final CountDownLatch hold = new CountDownLatch(1);
        // execute() queues this task on AsyncTask's serial executor, where it blocks on the latch.
        // Work queued after it on that executor starts only once the latch is released.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    hold.await();
                } catch (InterruptedException e) {
                    // The interrupt flag is set again so the interrupt is not lost.
                    Thread.currentThread().interrupt();
                }
                return null;
            }
        }.execute();
        form.findViewById(R.id.btnSolliciteren).performClick();
        activity.onBackPressed();
        settle(300);
        // The latch is released only after the back press and a settle, so the send finishes after
        // the form is gone.
        hold.countDown();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.getApplications().size() == before + 1;
            }
        });
        settle(300);
        assertTrue(fragmentIn(activity, R.id.content_frame) instanceof VacatureDetailFragment);
    }

    /**
     * Writes a small file that starts with a PDF header to the cache directory. Its file URI, with
     * the PDF type, goes to onActivityResult as an OK result under request code 5, skipping the
     * picker screen. Each call overwrites the same cv.pdf.
     */
    private static void pickCv(Activity activity, VacatureApplyFragment apply) throws Exception {
        File cv = new File(activity.getCacheDir(), "cv.pdf");
        FileOutputStream out = new FileOutputStream(cv);
        out.write("%PDF-1.4 cv".getBytes("UTF-8"));
        out.close();
        apply.onActivityResult(5, Activity.RESULT_OK, new Intent().setDataAndType(Uri.fromFile(cv), "application/pdf"));
    }

    static void openFromMenu(ManagerActivity activity, final String identifier) {
        final ListView menu = (ListView) fragmentIn(activity, R.id.left_drawer).getView().findViewById(R.id.list);
        // the menu is built on the app's executor
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return menuIndex(menu, identifier) >= 0;
            }
        });
        int i = menuIndex(menu, identifier);
        // The view argument is null; only the position and id reach the item click listener.
        menu.performItemClick(null, i, menu.getAdapter().getItemId(i));
        settle(300);
    }

    private static int menuIndex(ListView menu, String identifier) {
        // Returns the first adapter position that holds an AppView with the identifier, or -1
        // while the adapter is null or has no such item.
        for (int i = 0; menu.getAdapter() != null && i < menu.getAdapter().getCount(); i++) {
            Object item = menu.getAdapter().getItem(i);
            if (item instanceof AppView && identifier.equals(((AppView) item).getIdentifier())) {
                return i;
            }
        }
        return -1;
    }

    static VacatureDetailFragment openHavenmeester(ManagerActivity activity) {
        openFromMenu(activity, "vacatures");
        VacatureListFragment list = (VacatureListFragment) fragmentIn(activity, R.id.content_frame);
        waitForRows(list, 4);
        clickRow(list, "Havenmeester");
        return (VacatureDetailFragment) fragmentIn(activity, R.id.content_frame);
    }

    static VacatureApplyFragment openApply(ManagerActivity activity) {
        openHavenmeester(activity).getView().findViewById(R.id.btnSolliciteren).performClick();
        settle(300);
        return (VacatureApplyFragment) fragmentIn(activity, R.id.content_frame);
    }

    static AlertDialog waitForDialog() {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The dialog must also be showing, so a latest dialog that has already been
                // dismissed does not count.
                return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static ListView rowsOf(VacatureListFragment list) {
        // The pull-to-refresh widget wraps a plain ListView; rows and item clicks go through that
        // inner list.
        return ((PullToRefreshListView) list.getView().findViewById(R.id.listView)).getRefreshableView();
    }

    /** Lays the list out until it shows the given number of vacancy rows (layout runs its scroll paging). */
    private static void waitForRows(final VacatureListFragment list, final int count) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Lets the pull-to-refresh scroll animation run to its end.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                layout(list.getView());
                int rows = 0;
                ListView view = rowsOf(list);
                for (int i = 0; i < view.getChildCount(); i++) {
                    // Children without a title view are skipped, so only vacancy rows count toward
                    // the total.
                    if (view.getChildAt(i).findViewById(R.id.txtTitle) != null) {
                        rows++;
                    }
                }
                // The refresh must also have ended, so the check cannot pass mid-refresh with the
                // old rows still in place.
                return rows == count && !((PullToRefreshListView) list.getView().findViewById(R.id.listView)).isRefreshing();
            }
        });
    }

    private static void clickRow(VacatureListFragment list, String title) {
        ListView view = rowsOf(list);
        for (int i = 0; i < view.getChildCount(); i++) {
            View row = view.getChildAt(i);
            if (texts(row).contains(title)) {
                // Only laid-out children are searched. getPositionForView turns the child into its
                // adapter position, and the id passed is 0.
                view.performItemClick(row, view.getPositionForView(row), 0);
                settle(300);
                return;
            }
        }
        // fail() throws, so reaching this line means no laid-out row showed the title.
        fail("no row " + title);
    }

    private static void type(View form, int id, String text) {
        ((TextView) form.findViewById(id)).setText(text);
    }

    private static WebView findWebView(View view) {
        // Searches depth-first and returns the view itself or the first WebView among its
        // descendants in child order, or null when there is none.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
