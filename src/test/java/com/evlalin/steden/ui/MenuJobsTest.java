/*
 * Robolectric tests of the side menu's entries and what they open, each starting from start(),
 * which launches the activity, closes the guide and settles. Entries are clicked by label through
 * StartJobsTest.clickMenu, and results are read from the fragment in content_frame or front, using
 * laid and texts for laid-out views and their strings. The push test checks two stores in turn:
 * the AppView row in the database right after the switch, then the stub ContentServer's private
 * pushViews map, read by reflection until it holds the view's identifier. Other tests cover the
 * home tiles, the language switch, the info screen, its dialog across a saved-state restore, and
 * the share chooser.
 */
package com.evlalin.steden.ui;

import static com.evlalin.steden.ui.StartJobsTest.clickMenu;
import static com.evlalin.steden.ui.StartJobsTest.laid;
import static com.evlalin.steden.ui.StartJobsTest.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cityinformation.grancanaria.android.R;
import com.evlalin.steden.AppTestBase;
import com.evlalin.steden.CityApp;
import com.evlalin.steden.data.AppView;
import com.evlalin.steden.data.AppViewDao;
import com.evlalin.steden.ui.activity.ManagerActivity;
import com.evlalin.steden.ui.fragment.VandaagViewFragment;
import com.evlalin.steden.ui.fragment.InfoDialogFragment;
import com.evlalin.steden.ui.fragment.InfoFragment;
import com.evlalin.steden.ui.fragment.LanguageFragment;
import com.evlalin.steden.ui.fragment.SettingsFragment;
import com.evlalin.stubserver.ContentServer;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** The side menu's entries and what they open, from a started app with the guide closed. */
public class MenuJobsTest extends AppTestBase {

    /**
     * Every test here begins with this call: it launches, closes the guide and waits 200 ms before
     * any menu or tile is touched.
     */
    private ManagerActivity start() {
        ManagerActivity activity = launch();
        activity.closeGuide();
        settle(200);
        return activity;
    }

    @Test
    public void menuEntriesOpenWhatTheyNameAndHomeLongPressShowsVersion() {
        ManagerActivity activity = start();
        clickMenu(activity, "Settings");
        assertTrue(fragmentIn(activity, R.id.content_frame) instanceof SettingsFragment);
        clickMenu(activity, "Today");
        assertTrue(fragmentIn(activity, R.id.content_frame) instanceof VandaagViewFragment);
        clickMenu(activity, "Home");
        // Home must leave no back stack entries, so the Settings and Today screens opened before
        // it are both gone.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());

        ListView menu = laid(menu(activity));
        // The long-press is sent straight to the listener for the first row (position 0, id 0);
        // the latest toast's text must begin with "5.9.2".
        menu.getOnItemLongClickListener().onItemLongClick(menu, menu.getChildAt(0), 0, 0);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("5.9.2"));
    }

    @Test
    public void homeTileOpensItsView() {
        ManagerActivity activity = start();
        // The tile RecyclerView sits at an unknown depth inside the front fragment, so findTiles
        // searches for it depth-first.
        RecyclerView tiles = findTiles(laid(fragmentIn(activity, R.id.front).getView()));
        View today = null;
        // Every tile whose texts include "Today" is clicked; today keeps the last one, for the
        // ticker check below.
        for (int i = 0; i < tiles.getChildCount(); i++) {
            if (texts(tiles.getChildAt(i)).contains("Today")) {
                today = tiles.getChildAt(i);
                today.performClick();
            }
        }
        // Runs the click's fragment commit at once so content_frame can be checked without
        // settling.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(fragmentIn(activity, R.id.content_frame) instanceof VandaagViewFragment);
        // the tile was bound before the Today data came in; its ticker line shows once it has
        final TextView ticker = (TextView) today.findViewById(R.id.subtitle);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ticker.getVisibility() == View.VISIBLE && ticker.getText().length() > 0;
            }
        });
    }

    @Test
    public void languageChoiceSwitchesContentAndMenu() {
        final ManagerActivity activity = start();
        clickMenu(activity, "Language");
        // The LanguageFragment's root view is itself the ListView.
        ListView languages = laid((ListView) ((LanguageFragment) fragmentIn(activity, R.id.content_frame)).getView());
        List<String> shown = texts(languages);
        assertTrue(shown.toString(), shown.contains("Dutch") && shown.contains("English"));
        // dutch is an index into the shown texts and is used as both child index and position,
        // which lines up with rows only while each row shows a single text and there is no header.
        int dutch = shown.indexOf("Dutch");
        languages.performItemClick(languages.getChildAt(dutch), dutch, 0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The menu is laid out again on each check, since its labels change to the Dutch
                // "Nieuws" only after the new language has been applied.
                return texts(laid(menu(activity))).contains("Nieuws");
            }
        });
        // The home screen in front must show the Dutch label too, not only the menu.
        assertTrue(texts(laid(fragmentIn(activity, R.id.front).getView())).contains("Nieuws"));
    }

    @Test
    public void settingsSwitchStoresPushAndSendsPushConfig() throws Exception {
        ManagerActivity activity = start();
        clickMenu(activity, "Settings");
        ListView views = laid((ListView) fragmentIn(activity, R.id.content_frame).getView());
        View row = views.getChildAt(0);
        // The row's first text is taken as the view's name and used to find its AppView by Name
        // below.
        String name = texts(row).get(0);
        ((CompoundButton) row.findViewById(R.id.switch_button)).performClick();

        // get(0) takes the first AppView with that name and throws if the query finds none.
        final AppView view = CityApp.getDaoSession().getAppViewDao().queryBuilder()
                .where(AppViewDao.Properties.Name.eq(name)).list().get(0);
        // The push flag is read straight after the click, so the switch must store it at once.
        assertTrue(view.getPushEnabled());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                for (JsonArray sent : pushViews().values()) {
                    // The identifier is matched with its quotes, so "agenda" does not match inside
                    // "agenda-beeld": the unquoted substring would be found there, the quoted one
                    // is not.
                    if (sent.toString().contains("\"" + view.getIdentifier() + "\"")) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void infoTextAndAViewsInfoDialog() {
        ManagerActivity activity = start();
        clickMenu(activity, "Info");
        Fragment info = fragmentIn(activity, R.id.content_frame);
        assertTrue(info instanceof InfoFragment);
        assertTrue(texts(info.getView()).contains("All about the town by the harbour."));
        // The info screen's embedded player must show its label in the paused state.
        assertTrue(texts(info.getView()).toString(), texts(info.getView()).contains("YouTube hv-intro (paused)"));
        // leaving the info screen takes its player along
        activity.onBackPressed();
        // Idles the main looper through 2 seconds of clock time so that delayed removals of the
        // player can run before the check.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // These are framework fragments from getFragmentManager, not support ones; each one still
        // there must hang under this window's decor view, found by walking up parents to the root.
        for (android.app.Fragment player : activity.getFragmentManager().getFragments()) {
            View root = player.getView();
            while (root.getParent() instanceof View) {
                root = (View) root.getParent();
            }
            assertTrue(String.valueOf(player), root == activity.getWindow().getDecorView());
        }

        clickMenu(activity, "Today");
        // The options item with id Menu.FIRST + 1 is clicked on the Today screen; the dialog is
        // then looked up by the tag InfoDialog.
        shadowOf(activity).clickMenuItem(Menu.FIRST + 1);
        settle(200);
        Fragment today = fragmentIn(activity, R.id.content_frame);
        assertTrue(texts(today.getView().findViewById(R.id.youtube_video)).contains("YouTube hv-vandaag (playing)"));
        DialogFragment dialog = (DialogFragment) today.getChildFragmentManager().findFragmentByTag("InfoDialog");
        assertTrue(texts(dialog.getView()).contains("What is on today"));
        assertTrue(texts(dialog.getView().findViewById(R.id.info_dialog_youtube_video)).contains("YouTube hv-vandaag (playing)"));

        // the dialog comes back from its saved state, as on rotation: one player, which plays
        Fragment.SavedState saved = today.getChildFragmentManager().saveFragmentInstanceState(dialog);
        // The first dialog is dismissed before a new one is shown under the same tag, so the frame
        // checked below can only belong to the restored dialog.
        dialog.dismiss();
        settle(100);
        DialogFragment again = InfoDialogFragment.newInstance("What is on today", "hv-vandaag");
        // setInitialSavedState has to come before show, because a fragment's initial state can
        // only be set while it is not yet added.
        again.setInitialSavedState(saved);
        again.show(today.getChildFragmentManager(), "InfoDialog");
        settle(300);
        ViewGroup frame = (ViewGroup) again.getView().findViewById(R.id.info_dialog_youtube_video);
        // Exactly one child: restoring from saved state must not add a second player next to the
        // one the new instance builds.
        assertEquals(1, frame.getChildCount());
        assertTrue(texts(frame).toString(), texts(frame).contains("YouTube hv-vandaag (playing)"));
    }

    @Test
    public void shareSendsTheStoredLinkThroughAChooser() {
        ManagerActivity activity = start();
        clickMenu(activity, "Share this app");
        // The next started activity is the chooser; the actual share intent is carried inside it
        // as EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://content.evlalin.net/files/update.html", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Depth-first search in child order that returns the first RecyclerView found, the root itself
     * if it is one, or null if there is none.
     */
    private static RecyclerView findTiles(View root) {
        if (root instanceof RecyclerView) {
            return (RecyclerView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                RecyclerView found = findTiles(((android.view.ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, JsonArray> pushViews() throws Exception {
        // pushViews is a private field of ContentServer, read by reflection from the server
        // instance the tests use; the cast is unchecked, so a differently typed field fails only
        // when its values are read.
        Field field = ContentServer.class.getDeclaredField("pushViews");
        field.setAccessible(true);
        return (Map<String, JsonArray>) field.get(server);
    }
}
