/*
 * Builds a database at schema version 54 with one stored app row and a saved chosen city, then
 * opens it through MigrationOpenHelper. The test checks that the open leaves version 55, empty app
 * and help-item tables, and no chosen city.
 */
package com.evlalin.steden.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import com.evlalin.steden.AppTestBase;
import com.evlalin.steden.CityApp;
import com.evlalin.steden.data.DaoMaster;
import com.evlalin.steden.data.DaoSession;
import com.evlalin.steden.data.ViewApp;
import com.evlalin.steden.util.AppPrefs;
import com.evlalin.steden.util.MigrationOpenHelper;

import org.junit.Test;

public class MigrationTest extends AppTestBase {

    @Test
    public void aVersion54DatabaseIsRebuiltEmptyAtVersion55AndForgetsTheChosenCity() {
        // The old database is created and filled directly, bypassing the helper, so the helper's
        // first open finds version 54 and must run its upgrade.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(CityApp.getAppContext().getDatabasePath("old-db"), null);
        DaoMaster.createAllTables(old, false);
        new DaoMaster(old).newSession().getViewAppDao().insert(new ViewApp("duinwijk", "duinwijk-app", "Duinwijk", "nl"));
        old.setVersion(54);
        old.close();
        AppPrefs.saveChosenCity("duinwijk", CityApp.getAppContext());

        SQLiteDatabase db = new MigrationOpenHelper(CityApp.getAppContext(), "old-db", null).getWritableDatabase();
        DaoSession session = new DaoMaster(db).newSession();

        assertEquals(55, db.getVersion());
        assertEquals(0, session.getViewAppDao().count());
        assertEquals(0, session.getHelpItemDao().count());
        assertNull(AppPrefs.getChosenCityIdentifier(CityApp.getAppContext()));
        db.close();
    }
}
