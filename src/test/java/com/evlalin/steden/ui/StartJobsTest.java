/*
 * Robolectric tests of a fresh app start against the stub content server. They cover the first
 * sync's stored records, push registration and front page, the home tiles' icon or image, and the
 * no-internet dialog when the server cannot be reached. They also cover switching city from the
 * side menu, and the guide being shown, dismissed and reopened. Each test starts the activity and
 * reads results back through the DAO session, the preferences and the fragments held in the
 * activity's frames. The static helpers menu, laid and clickMenu drive the side drawer's list.
 * pushRegistrations and resetClient reach private fields of the stub server and of ContentApi by
 * reflection.
 */
package com.evlalin.steden.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.cityinformation.grancanaria.android.R;
import com.evlalin.steden.AppTestBase;
import com.evlalin.steden.CityApp;
import com.evlalin.steden.api.ContentApi;
import com.evlalin.steden.data.AppData;
import com.evlalin.steden.data.AppViewDao;
import com.evlalin.steden.ui.activity.ManagerActivity;
import com.evlalin.steden.ui.fragment.CityChooseFragment;
import com.evlalin.steden.ui.fragment.GuideFragment;
import com.evlalin.steden.ui.fragment.HomeFragment;
import com.evlalin.steden.ui.widget.FrontButtonView;
import com.evlalin.steden.util.AppPrefs;
import com.evlalin.steden.util.StringUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evlalin.stubserver.ContentServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Start, city choice and guide, driven from a fresh launch. */
public class StartJobsTest extends AppTestBase {

    /**
     * After one launch, the sync has stored two help items, two language records, and two city
     * records under ids 1 and 2. The stub server holds at least one push registration, and the
     * first text of the front fragment is the served notice.
     */
    @Test
    public void firstLaunchSyncsEverythingAndShowsTheAlert() throws Exception {
        // the device has Play services, which push registration asks for
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // The package is installed in the shadow package manager before launch(), so the start-up
        // code already sees it.
        shadowOf(CityApp.getInstance().getPackageManager()).installPackage(playServices);
        final ManagerActivity activity = launch();
        settle(500);
        assertEquals(2, CityApp.getDaoSession().getHelpItemDao().count());
        assertEquals(2, CityApp.getDaoSession().getLanguageAppDataDao().count());
        assertEquals("havenstad", CityApp.getDaoSession().getAppDataDao().load(1L).getIdentifier());
        assertEquals("duinwijk", CityApp.getDaoSession().getAppDataDao().load(2L).getIdentifier());
        // The map's string form is the failure message, so a failing run shows what the server
        // recorded.
        assertTrue(pushRegistrations().toString(), !pushRegistrations().isEmpty());
        // The whole window is laid out first so that list-based views in the front fragment have
        // child rows before texts() reads them.
        layout(activity.getWindow().getDecorView());
        List<String> front = texts(fragmentIn(activity, R.id.front).getView());
        // The notice's title and body come back as one string joined by a newline, and it must be
        // the first text found.
        assertTrue(front.toString(), front.get(0).startsWith("Quay closed\nThe east quay is closed this weekend."));
        // the served required version (5.9.0) is below the app's: no prompt
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Each tile hides its icon only when its view has a non-empty image. The second half checks
     * that a tile rebound before its posted load runs still ends up loading the image of the view
     * it was rebound to.
     */
    @Test
    public void homeTilesShowTheIconOrImageOfTheirOwnView() {
        ManagerActivity activity = launch();
        layout(activity.getWindow().getDecorView());
        RecyclerView tiles = VenueJobsTest.findView(fragmentIn(activity, R.id.front).getView(), RecyclerView.class);
        assertTrue(tiles.getChildCount() > 1);
        for (int c = 0; c < tiles.getChildCount(); c++) {
            FrontButtonView tile = (FrontButtonView) tiles.getChildAt(c);
            // a view without an image gets a tinted tile with its icon
            boolean image = StringUtils.isNotEmpty(tile.getAppView().getViewImage());
            // The view's name is the assertion message, so a failure points at the tile. The
            // expected visibility is GONE with an image and VISIBLE without one.
            assertEquals(tile.getAppView().getName(), image ? View.GONE : View.VISIBLE, tile.findViewById(R.id.icon).getVisibility());
        }

        // a new tile rebound, as a recycled one is, before the image load its first measure posted has run
        AppViewDao views = CityApp.getDaoSession().getAppViewDao();
        FrontButtonView tile = new FrontButtonView(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(tile, new FrameLayout.LayoutParams(400, FrameLayout.LayoutParams.WRAP_CONTENT));
        tile.setAppView(views.queryBuilder().where(AppViewDao.Properties.Identifier.eq("fotos")).list().get(0));
        // The exact 400 px width matches the layout params the tile was added with. The rebind on
        // the next line happens before settle() lets posted work run.
        tile.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        tile.setAppView(views.queryBuilder().where(AppViewDao.Properties.Identifier.eq("haven-foto")).list().get(0));
        settle(100);
        // The controller's string form must name the second view's image path, so a load left over
        // from the first binding fails this.
        String loaded = String.valueOf(((SimpleDraweeView) tile.findViewById(R.id.background)).getController());
        assertTrue(loaded, loaded.contains("/images/blue.png"));
    }

    @Test
    public void unreachableServerWithNothingStoredShowsNoInternet() throws Exception {
        // The old property value is kept so the finally block can put it back.
        String server = System.getProperty("content.server");
        System.setProperty("content.server", "http://127.0.0.1:1");
        // ContentApi's cached client is cleared after the property changes, and cleared again in
        // the finally block after it is restored, so later tests reach the stub server.
        resetClient();
        try {
            Robolectric.buildActivity(ManagerActivity.class).setup();
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ShadowAlertDialog.getLatestAlertDialog() != null;
                }
            });
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("No internet connection.", shadowOf(dialog).getMessage().toString());
        } finally {
            System.setProperty("content.server", server);
            resetClient();
        }
    }

    @Test
    public void changeCityOpensTheChosenCity() {
        final ManagerActivity activity = launch();
        activity.closeGuide();
        clickMenu(activity, "Change city");
        CityChooseFragment choose = (CityChooseFragment) fragmentIn(activity, R.id.content_frame);
        final RecyclerView cities = (RecyclerView) choose.getView().findViewById(R.id.list);
        // The city list fills in later, so the condition lays the list out again before each look
        // for the second city.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                layout(cities);
                return texts(cities).contains("Duinwijk");
            }
        });
        assertTrue(texts(cities).toString(), texts(cities).contains("Havenstad"));
        // A row matches when any of its texts equals the city name, and every such row is clicked.
        for (int i = 0; i < cities.getChildCount(); i++) {
            if (texts(cities.getChildAt(i)).contains("Duinwijk")) {
                cities.getChildAt(i).performClick();
            }
        }
        // Choosing a city replaces the stored views, so a non-zero view count marks the new city's
        // data as stored.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CityApp.getDaoSession().getAppViewDao().count() > 0;
            }
        });
        settle(300);
        assertEquals("duinwijk", AppPrefs.getChosenCityIdentifier(activity));
        assertTrue(fragmentIn(activity, R.id.front) instanceof HomeFragment);
        assertNull(fragmentIn(activity, R.id.content_frame));
        // The new city's menu has its own entry and no jobs entry.
        List<String> entries = texts(laid(menu(activity)));
        assertTrue(entries.toString(), entries.contains("Strandweer") && !entries.contains("Jobs"));

        // with no location known, the picker still lists the chosen city and the province
        CityApp.getDaoSession().getAppDataDao().insert(new AppData(null, "kustland", "Kustland", null, true, null, "NL", 4.0, 51.8, 903L));
        clickMenu(activity, "Change city");
        final RecyclerView again = (RecyclerView) fragmentIn(activity, R.id.content_frame).getView().findViewById(R.id.list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                layout(again);
                return texts(again).contains("Havenstad");
            }
        });
        assertTrue(texts(again).toString(), texts(again).contains("Duinwijk") && texts(again).contains("Kustland"));

        // the menu leads back to the app's own city, whose menu has no way back
        clickMenu(activity, "Back to City Guide");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // String.valueOf turns a null preference into the text "null", so the condition
                // stays false instead of throwing while the switch is still in progress.
                return String.valueOf(AppPrefs.getChosenCityIdentifier(activity)).startsWith("havenstad")
                        && CityApp.getDaoSession().getAppViewDao().count() > 0;
            }
        });
        settle(300);
        assertTrue(fragmentIn(activity, R.id.front) instanceof HomeFragment);
        assertFalse(texts(laid(menu(activity))).toString().contains("Back to"));
    }

    @Test
    public void guideShowsHelpUntilDismissedAndAgainFromTheMenu() {
        ManagerActivity activity = launch();
        GuideFragment guide = (GuideFragment) fragmentIn(activity, R.id.guide_frame);
        View page = guide.getView();
        layout(page);
        assertTrue(texts(page).toString(), texts(page).contains("Welcome"));
        // Tapping the guide's action must remove the guide fragment and store the current tutorial
        // version. That stored version is why the second launch starts without the guide.
        page.findViewById(R.id.action).performClick();
        settle(100);
        assertNull(fragmentIn(activity, R.id.guide_frame));
        assertEquals(CityApp.getCurrentTutorialVersion(), AppPrefs.getTutorialVersion());

        ManagerActivity again = launch();
        assertNull(fragmentIn(again, R.id.guide_frame));
        clickMenu(again, "Guide");
        assertTrue(fragmentIn(again, R.id.guide_frame) instanceof GuideFragment);
    }

    static ListView menu(ManagerActivity activity) {
        return (ListView) fragmentIn(activity, R.id.left_drawer).getView().findViewById(R.id.list);
    }

    /**
     * Returns the view it laid out, so layout can sit inside an expression such as
     * texts(laid(menu(activity))).
     */
    static <T extends View> T laid(T view) {
        AppTestBase.layout(view);
        return view;
    }

    /** Taps the side menu entry whose row shows the text. */
    static void clickMenu(ManagerActivity activity, String text) {
        ListView menu = laid(menu(activity));
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Each row is built fresh with getView(i, null, menu) rather than taken from the
            // list's children, so entries outside the laid-out area are found too. The match is a
            // substring test on the list of texts, so part of a longer entry also matches, and the
            // first row in adapter order wins.
            if (texts(menu.getAdapter().getView(i, null, menu)).toString().contains(text)) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, menu.getItemIdAtPosition(i));
                // Pending fragment transactions run at once, so the fragment the click shows is in
                // place when the caller looks it up.
                activity.getSupportFragmentManager().executePendingTransactions();
                settle(200);
                return;
            }
        }
        // The message lists every text the menu showed, to show what was there instead.
        throw new AssertionError("no menu entry " + text + " in " + texts(menu));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> pushRegistrations() throws Exception {
        Field field = ContentServer.class.getDeclaredField("pushRegistrations");
        field.setAccessible(true);
        // server is the stub server instance the test base holds; the returned map is its live
        // field, not a copy.
        return (Map<String, Object>) field.get(server);
    }

    private static void resetClient() throws Exception {
        Field field = ContentApi.class.getDeclaredField("client");
        field.setAccessible(true);
        // client is static, so the first null is the absent instance and the second is the new
        // value.
        field.set(null, null);
    }
}
