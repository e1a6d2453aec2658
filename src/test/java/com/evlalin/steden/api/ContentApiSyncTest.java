/*
 * Drives each ContentApi sync call the way the app makes it and checks what lands in the DAO
 * session and the database. await is the shared mechanism: it hands a Capture to the call, runs
 * the main looper through AppTestBase.waitFor until onResult has stored a ValueState, and returns
 * that state; ApiRulesTest reuses Call, Capture and await. Page, file and push calls work on
 * AppView rows that only app info stores, so those tests fetch app info first. rowsOf sums a
 * view's rows over VIEW_TABLES with raw SQL, so a page of any view type is checked the same way.
 */
package com.evlalin.steden.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.evlalin.steden.AppTestBase;
import com.evlalin.steden.CityApp;
import com.evlalin.steden.CityConfig;
import com.evlalin.steden.api.dto.Result;
import com.evlalin.steden.api.dto.result.PushResult;
import com.evlalin.steden.api.dto.result.RequiredApiDto;
import com.evlalin.steden.data.AppView;
import com.evlalin.steden.data.AppViewDao;
import com.evlalin.steden.data.DaoSession;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Each sync job through ContentApi as the app calls it, against the content server stand-in.
 */
public class ContentApiSyncTest extends AppTestBase {

    /** Tables holding a view's rows under VIEW_IDENTIFIER. */
    private static final List<String> VIEW_TABLES = Arrays.asList("NEWS_ITEM", "AGENDA_ITEM", "VENUE", "VACATURE",
            "CONTACT_DATA", "P2000_ITEM", "WEATHER", "CITY_APP_ITEM", "MATCH", "TODAY_VIEW_RELATION");

    /** View types whose page holds no rows of their own. */
    private static final List<String> WITHOUT_DATA = Arrays.asList("web/default", "web/public_transit",
            "stream/default", "app/default", "views/default", "views/image", "views/stream", "map/default", "map/map");

    @Before
    public void loadConfig() {
        // TestCityApp clears CityApp's config field for each new application, so it is loaded
        // before each test.
        CityApp.loadConfig();
    }

    @Test
    public void appInfoStoresViewsWithChildrenAndAdGroups() {
        assertTrue(await(new Call<Void>() {
            public void run(Capture<Void> callback) {
                ContentApi.fetchAppInfo(callback, CityApp.getConfig());
            }
        }).isSuccess());

        DaoSession session = CityApp.getDaoSession();
        AppView feed = session.getAppViewDao().queryBuilder().where(AppViewDao.Properties.Identifier.eq("nieuws-feed")).unique();
        assertEquals("nieuws", feed.getIsChildViewOf());
        // Only the end of the URL is fixed, because the host carries the free port the server was
        // started on.
        assertTrue(feed.getUrl().endsWith("/api/get/havenstad/nieuws-feed/"));
        assertNotNull(session.getAppViewDao().queryBuilder().where(AppViewDao.Properties.Identifier.eq("radio-kade")).unique());
        assertEquals(3, session.getAdGroupDao().count());
    }

    @Test
    public void appInfoGoesOverHttps() {
        assertTrue(await(new Call<Void>() {
            public void run(Capture<Void> callback) {
                // get(0) assumes this is the only call in flight; AppTestBase.finishWork waits
                // until the dispatcher runs no calls after each test.
                synchronized (CityApp.class) {
                    ContentApi.fetchAppInfo(callback, CityApp.getConfig());
                    // Its answer is stored through CityApp.getDaoSession, which waits for this lock: the call still runs.
                    assertEquals("https", ContentApi.getClient().dispatcher().runningCalls().get(0).request().url().scheme());
                }
            }
        }).isSuccess());
    }

    @Test
    public void requiredApiAnswerIsASuccess() {
        ValueState<RequiredApiDto> required = await(new Call<RequiredApiDto>() {
            public void run(Capture<RequiredApiDto> callback) {
                ContentApi.fetchRequiredApi(callback, CityApp.getConfig());
            }
        });
        assertTrue(required.isSuccess());
        assertEquals("5.9.0", required.getValue().getVersion());
    }

    @Test
    public void aSourceTheServerRefusesToParseIsAFailure() {
        fetchAppInfo();
        final AppView feed = view("nieuws-feed");
        // The same feed with the loaded config succeeds first, so the failure below comes from the
        // signature alone.
        assertTrue(await(new Call<Void>() {
            public void run(Capture<Void> callback) {
                ContentApi.downloadFile(callback, feed, feed.getSourceUrl(), feed.getParseUrl(), 0, CityApp.getConfig(), null);
            }
        }).isSuccess());
        final CityConfig wrong = new CityConfig("havenstad", "havenstad-key", "not-the-secret", "prefs");
        // await returns on failure too, because the callback is made with a failed ValueState.
        assertFalse(await(new Call<Void>() {
            public void run(Capture<Void> callback) {
                ContentApi.downloadFile(callback, feed, feed.getSourceUrl(), feed.getParseUrl(), 0, wrong, null);
            }
        }).isSuccess());
    }

    @Test
    public void registeredPushAndPushConfigComeBackInTheNextAppInfo() {
        ValueState<Result> push = await(new Call<Result>() {
            public void run(Capture<Result> callback) {
                ContentApi.registerPush(callback, "token-1", CityApp.getConfig());
            }
        });
        assertTrue(push.isSuccess());
        // For a push registration the Result is a PushResult carrying the device id the server
        // assigned.
        assertEquals("device-1", ((PushResult) push.getValue()).getDeviceId());

        fetchAppInfo();
        // The stand-in keeps registrations per device across tests: start from none.
        for (AppView each : CityApp.getDaoSession().getAppViewDao().loadAll()) {
            // update writes each changed flag back to its row.
            each.setPushEnabled(false);
            each.update();
        }
        AppView agenda = view("agenda");
        // Only agenda is enabled when fetchPushConfig sends the push settings.
        agenda.setPushEnabled(true);
        agenda.update();
        ValueState<Result> config = await(new Call<Result>() {
            public void run(Capture<Result> callback) {
                ContentApi.fetchPushConfig(callback, CityApp.getConfig());
            }
        });
        assertTrue(config.isSuccess());

        // Agenda is switched off locally before the next app info, so agenda being true afterwards
        // can only come from the server's stored settings, while nieuws stays false.
        agenda.setPushEnabled(false);
        agenda.update();
        fetchAppInfo();
        assertTrue(view("agenda").getPushEnabled());
        assertFalse(view("nieuws").getPushEnabled());
    }

    @Test
    public void aPageOfEachViewTypeStoresItsRows() {
        fetchAppInfo();
        Map<String, AppView> byType = new LinkedHashMap<>();
        for (AppView view : CityApp.getDaoSession().getAppViewDao().loadAll()) {
            // Example: view type Web with subview type default gives the key web/default;
            // lower-casing lets keys match the WITHOUT_DATA entries.
            String type = (view.getViewType() + "/" + view.getSubviewType()).toLowerCase();
            // A location view's one venue comes with app info; the app opens it without a page.
            if (!byType.containsKey(type) && !type.startsWith("location/")) {
                // The first view of each type is kept, and the LinkedHashMap keeps loadAll's order
                // for the fetches below.
                byType.put(type, view);
            }
        }
        // The key set is the failure message, so a count other than 25 lists the types that were
        // found.
        assertEquals(byType.keySet().toString(), 25, byType.size());

        for (Map.Entry<String, AppView> entry : byType.entrySet()) {
            final AppView view = entry.getValue();
            ValueState<Result> page = await(new Call<Result>() {
                public void run(Capture<Result> callback) {
                    ContentApi.fetchPage(callback, view, 0, CityApp.getConfig());
                }
            });
            // The type key is the message, so a failure names the view type.
            assertTrue(entry.getKey(), page.isSuccess());
            // Types in WITHOUT_DATA only need a successful answer, since their pages hold no rows.
            if (!WITHOUT_DATA.contains(entry.getKey())) {
                assertTrue(entry.getKey() + " stored no rows", rowsOf(view.getIdentifier()) > 0);
            }
        }
    }

    private static void fetchAppInfo() {
        await(new Call<Void>() {
            public void run(Capture<Void> callback) {
                ContentApi.fetchAppInfo(callback, CityApp.getConfig());
            }
        });
    }

    private static AppView view(String identifier) {
        return CityApp.getDaoSession().getAppViewDao().queryBuilder()
                .where(AppViewDao.Properties.Identifier.eq(identifier)).unique();
    }

    private static int rowsOf(String viewIdentifier) {
        int rows = 0;
        for (String table : VIEW_TABLES) {
            Cursor cursor = CityApp.getDaoSession().getDatabase().rawQuery(
                    "SELECT COUNT(*) FROM " + table + " WHERE VIEW_IDENTIFIER = ?", new String[]{viewIdentifier.toLowerCase()});
            // COUNT(*) always yields one row, so moveToFirst and getInt(0) read it; each cursor is
            // closed before the next table.
            cursor.moveToFirst();
            rows += cursor.getInt(0);
            cursor.close();
        }
        return rows;
    }

    /**
     * Wraps one ContentApi call so that await can hand it the Capture to report to.
     */
    interface Call<T> {
        void run(Capture<T> callback);
    }

    /**
     * Keeps only the last result delivered and ignores the request id.
     */
    static class Capture<T> implements ContentApi.Callback<T> {
        ValueState<T> state;

        @Override
        public void onResult(ValueState<T> result, long requestId) {
            // A non-null state is the signal await waits for.
            state = result;
        }
    }

    /** Runs the call and waits on the main looper until its callback came. */
    static <T> ValueState<T> await(Call<T> call) {
        final Capture<T> capture = new Capture<>();
        // The call is started before waiting; if no callback comes, waitFor fails after its
        // 15-second limit.
        call.run(capture);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return capture.state != null;
            }
        });
        return capture.state;
    }
}
