/*
 * Checks the rules that ContentApi's sync calls keep, against the server AppTestBase starts. Each
 * test drives a call through ContentApiSyncTest.await, which returns once the callback has come,
 * and then reads the stored rows through CityApp's DAO session. Pages and view apps hang off
 * AppView rows, so most tests first fetch app info and then look views up by identifier.
 */
package com.evlalin.steden.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evlalin.steden.AppTestBase;
import com.evlalin.steden.CityApp;
import com.evlalin.steden.CityConfig;
import com.evlalin.steden.api.ContentApiSyncTest.Call;
import com.evlalin.steden.api.ContentApiSyncTest.Capture;
import com.evlalin.steden.api.dto.Result;
import com.evlalin.steden.data.AgendaItem;
import com.evlalin.steden.data.AppView;
import com.evlalin.steden.data.AppViewDao;
import com.evlalin.steden.data.NewsItemDao;
import com.evlalin.steden.data.ViewApp;
import com.evlalin.steden.data.ViewAppDao;

import org.junit.Before;
import org.junit.Test;

import java.util.Date;

/**
 * The rules the sync jobs rest on: the signature, pruning on page 0 only, skipParts and the
 * clearing of a view's app.
 */
public class ApiRulesTest extends AppTestBase {

    @Before
    public void loadConfig() {
        // TestCityApp clears CityApp's config field for each new application, so it is loaded
        // again here before the helpers call CityApp.getConfig.
        CityApp.loadConfig();
    }

    @Test
    public void aWrongSecretIsRefusedAndStoresNothing() {
        final CityConfig wrong = new CityConfig("havenstad", "havenstad-key", "not-the-secret", "prefs");
        // await returns on a failed answer too, so the test goes on to check that nothing was
        // stored.
        ContentApiSyncTest.await(new Call<Void>() {
            public void run(Capture<Void> callback) {
                ContentApi.fetchAppInfo(callback, wrong);
            }
        });
        assertEquals(0, CityApp.getDaoSession().getAppViewDao().count());

        // A second fetch with the loaded config does store views, which shows the empty table came
        // from the refused signature and not from an empty answer.
        fetchAppInfo();
        assertTrue(CityApp.getDaoSession().getAppViewDao().count() > 0);
    }

    @Test
    public void page0PrunesItemsItDidNotServeAndLaterPagesKeepThem() {
        fetchAppInfo();
        AppView nieuws = view("nieuws");
        // Traced counts: page 0 stores 3 news items, page 1 adds one to make 4, and page 0 again
        // deletes the page-1 item, leaving 3.
        fetchPage(nieuws, 0);
        assertEquals(3, newsCount());
        fetchPage(nieuws, 1);
        assertEquals(4, newsCount());
        fetchPage(nieuws, 0);
        assertEquals(3, newsCount());

        // the agenda's page 0 prunes the events it did not serve too
        AgendaItem gone = new AgendaItem();
        // Id 999 under the agenda view is a row the server never sent, so only pruning can remove
        // it.
        gone.setId(999L);
        gone.setViewIdentifier("agenda");
        CityApp.getDaoSession().getAgendaItemDao().insert(gone);
        fetchPage(view("agenda"), 0);
        assertNull(CityApp.getDaoSession().getAgendaItemDao().load(999L));
    }

    @Test
    public void todaysSubviewsStoreItemsOnlyAndLeaveTheMatchAlone() {
        fetchAppInfo();
        AppView nieuws = view("nieuws");
        fetchPage(nieuws, 0);
        // The match id the nieuws page itself set is kept so it can be compared after the last
        // fetch.
        long match = nieuws.getMatchId();
        // Deleting the news items and setting -5 as the match id makes both effects of the vandaag
        // fetch visible: the items come back (3) while the match id stays -5.
        CityApp.getDaoSession().getNewsItemDao().deleteAll();
        nieuws.setMatchId(-5L);
        nieuws.update();

        fetchPage(view("vandaag"), 0);
        assertEquals(3, newsCount());
        assertEquals(-5L, (long) view("nieuws").getMatchId());

        // Fetching nieuws itself sets the match id back to the value recorded above.
        fetchPage(nieuws, 0);
        assertEquals(match, (long) view("nieuws").getMatchId());
    }

    @Test
    public void aNewAppInfoClearsTheViewAppsOfAView() {
        fetchAppInfo();
        ViewAppDao dao = CityApp.getDaoSession().getViewAppDao();
        // An extra view app under duinwijk-app; after the next app info only the one with
        // identifier duinwijk remains under that parent.
        dao.insert(new ViewApp("oude-app", "duinwijk-app", "Oud", "nl"));

        fetchAppInfo();
        assertEquals(1, dao.queryBuilder().where(ViewAppDao.Properties.ParentView.eq("duinwijk-app")).count());
        assertEquals("duinwijk", dao.queryBuilder().where(ViewAppDao.Properties.ParentView.eq("duinwijk-app")).unique().getIdentifier());
    }

    @Test
    public void aDateWrittenByTheApiGsonReadsBackTheSame() {
        Date date = new Date(1700000000000L);
        // Date.equals compares the millisecond times, so the written form must read back to
        // exactly the same instant.
        assertEquals(date, ContentApi.getGson().fromJson(ContentApi.getGson().toJson(date), Date.class));
    }

    private static void fetchAppInfo() {
        ContentApiSyncTest.await(new Call<Void>() {
            public void run(Capture<Void> callback) {
                ContentApi.fetchAppInfo(callback, CityApp.getConfig());
            }
        });
    }

    /**
     * The page's Result is not checked here; callers check what was stored.
     */
    private static void fetchPage(final AppView view, final int page) {
        ContentApiSyncTest.await(new Call<Result>() {
            public void run(Capture<Result> callback) {
                ContentApi.fetchPage(callback, view, page, CityApp.getConfig());
            }
        });
    }

    private static AppView view(String identifier) {
        // unique returns null when no view has the identifier.
        return CityApp.getDaoSession().getAppViewDao().queryBuilder()
                .where(AppViewDao.Properties.Identifier.eq(identifier)).unique();
    }

    private static long newsCount() {
        // Only rows of the nieuws view are counted, so items that other views store do not change
        // the numbers.
        return CityApp.getDaoSession().getNewsItemDao().queryBuilder()
                .where(NewsItemDao.Properties.ViewIdentifier.eq("nieuws")).count();
    }
}
