/*
 * Opens the greenDAO database and upgrades its schema one version at a time. onUpgrade calls
 * migrateToVersion for every version after the stored one up to the target, in ascending order.
 * Each step creates, drops or alters tables. If any step throws, every table is dropped and
 * rebuilt, and the chosen city in AppPrefs is set to null. onCreate builds the full current schema
 * and is reused by the reset paths.
 */
package com.evlalin.steden.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evlalin.steden.CityApp;
import com.evlalin.steden.data.AdGroupDao;
import com.evlalin.steden.data.AdGroupViewLinkDao;
import com.evlalin.steden.data.AppDataDao;
import com.evlalin.steden.data.AppViewDao;
import com.evlalin.steden.data.CityAppItemDao;
import com.evlalin.steden.data.CookieDao;
import com.evlalin.steden.data.CookieRelationDao;
import com.evlalin.steden.data.DaoMaster;
import com.evlalin.steden.data.HelpItemDao;
import com.evlalin.steden.data.LanguageAppDataDao;
import com.evlalin.steden.data.PreloadDao;
import com.evlalin.steden.data.VacatureDao;
import com.evlalin.steden.data.VenueDao;
import com.evlalin.steden.data.ViewAppDao;

public class MigrationOpenHelper extends DaoMaster.OpenHelper {
	
	public MigrationOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
		super(context, name, factory);
	}
	
	/**
	 * Each case turns a schema at version-1 into the given version; a version with no case falls
	 * through the switch and changes nothing.
	 */
	private void migrateToVersion(SQLiteDatabase db, int version) {
		Log.i("greenDAO", "Upgrading database to version " + version);
		switch (version) {
		case 35:
			// Resets everything; onCreate builds the newest schema, not the version 35 one.
			DaoMaster.dropAllTables(db, true);
			onCreate(db);
			break;
		case 36:
			// The true flag makes greenDAO emit IF NOT EXISTS, so this is harmless when the table
			// is already there.
			AppDataDao.createTable(db, true);
			break;
		case 37:
			// Dropping and recreating discards every stored APP_DATA row; the true flag on
			// dropTable adds IF EXISTS.
			AppDataDao.dropTable(db, true);
			AppDataDao.createTable(db, true);
			break;
		case 38:
			PreloadDao.createTable(db, true);
			CookieDao.createTable(db, true);
			CookieRelationDao.createTable(db, true);
			// ADD COLUMN fills every existing row with the default, here 1 for the preload id.
			db.execSQL("ALTER TABLE 'APP_VIEW' ADD COLUMN '" + AppViewDao.Properties.PreloadId.columnName + "' INTEGER DEFAULT 1;");
			db.execSQL("ALTER TABLE 'VENUE' ADD COLUMN '" + VenueDao.Properties.PreloadId.columnName + "' INTEGER DEFAULT 1;");
			break;
		case 39:
			db.execSQL("ALTER TABLE 'APP_VIEW' ADD COLUMN '" + AppViewDao.Properties.OnlyOnHome.columnName + "' INTEGER DEFAULT 0;");
			db.execSQL("ALTER TABLE 'APP_DATA' ADD COLUMN '" + AppDataDao.Properties.Country.columnName + "' TEXT DEFAULT '';");
			break;
		case 40:
			db.execSQL("ALTER TABLE 'COOKIE' ADD COLUMN '" + CookieDao.Properties.Domain.columnName + "' TEXT DEFAULT '';");
			break;
		case 41:
			AdGroupDao.createTable(db, true);
			AdGroupViewLinkDao.createTable(db, true);
			break;
		case 42:
			db.execSQL("ALTER TABLE 'VACATURE' ADD COLUMN '" + VacatureDao.Properties.Sort.columnName + "' INTEGER DEFAULT 0;");
			break;
		case 43:
			AppViewDao.dropTable(db, true);
			AppViewDao.createTable(db, true);
			break;
		case 44:
			LanguageAppDataDao.createTable(db, true);
			break;
		case 45:
			db.execSQL("ALTER TABLE 'APP_DATA' ADD COLUMN '" + AppDataDao.Properties.IsProvince.columnName + "' INTEGER DEFAULT 0;");
			break;
		case 46:
			db.execSQL("ALTER TABLE 'LANGUAGE_APP_DATA' ADD COLUMN '" + LanguageAppDataDao.Properties.Gan.columnName + "' TEXT DEFAULT '';");
			break;
		case 47:
			ViewAppDao.createTable(db, true);
			break;
		case 48:
			// Repeats step 47; thanks to IF NOT EXISTS, an upgrade running 47 then 48 creates the
			// table only once.
			ViewAppDao.createTable(db, true);
			// REAL DEFAULT NULL leaves existing views without coordinates or zoom level until new
			// data arrives.
			db.execSQL("ALTER TABLE 'APP_VIEW' ADD COLUMN '" + AppViewDao.Properties.Latitude.columnName + "' REAL DEFAULT NULL;");
			db.execSQL("ALTER TABLE 'APP_VIEW' ADD COLUMN '" + AppViewDao.Properties.Longitude.columnName + "' REAL DEFAULT NULL;");
			db.execSQL("ALTER TABLE 'APP_VIEW' ADD COLUMN '" + AppViewDao.Properties.Zoomlevel.columnName + "' REAL DEFAULT NULL;");
			break;
		case 49:
			db.execSQL("ALTER TABLE 'APP_DATA' ADD COLUMN '" + AppDataDao.Properties.Description.columnName + "' TEXT DEFAULT '';");
			db.execSQL("ALTER TABLE 'CITY_APP_ITEM' ADD COLUMN '" + CityAppItemDao.Properties.Identifier.columnName + "' TEXT DEFAULT '';");
			break;
		case 50:
			HelpItemDao.createTable(db, true);
			break;
		case 51:
			db.execSQL("ALTER TABLE 'HELP_ITEM' ADD COLUMN '" + HelpItemDao.Properties.ImageSize.columnName + "' TEXT DEFAULT '';");
			break;
		case 52:
			db.execSQL("ALTER TABLE 'HELP_ITEM' ADD COLUMN '" + HelpItemDao.Properties.TextColor.columnName + "' TEXT DEFAULT '';");
			db.execSQL("ALTER TABLE 'HELP_ITEM' ADD COLUMN '" + HelpItemDao.Properties.BackgroundColor.columnName + "' TEXT DEFAULT '';");
			break;
		case 53:
			db.execSQL("ALTER TABLE 'HELP_ITEM' ADD COLUMN '" + HelpItemDao.Properties.BackgroundImageId.columnName + "' INTEGER DEFAULT 0;");
			break;
		case 54:
			HelpItemDao.dropTable(db, true);
			HelpItemDao.createTable(db, true);
			break;
		case 55:
			// As the last case, 55 ends every upgrade that reaches it with a full wipe, so for 50
			// to 55 the results of steps 51 to 54 are discarded. The chosen city is then set to
			// null.
			DaoMaster.dropAllTables(db, true);
			onCreate(db);
			AppPrefs.saveChosenCity(null, CityApp.getAppContext());
			break;
		}
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i("greenDAO", "Creating tables for schema version 55");
		// The false flag omits IF NOT EXISTS, so this expects the tables to be absent, as they are
		// on a fresh file or after dropAllTables.
		DaoMaster.createAllTables(db, false);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("greenDAO", "migrating schema from version " + oldVersion + " to " + newVersion);
		try {
			// Starts after oldVersion because that version is already applied; for example 52 to
			// 55 runs steps 53, 54 and 55.
			for (int i = oldVersion + 1; i <= newVersion; i++) {
				migrateToVersion(db, i);
			}
		} catch (Exception e) {
			// Any failing step abandons the stepwise path and falls back to a full rebuild. All
			// stored rows are lost and the chosen city is set to null, as in step 55.
			Log.i("greenDAO", "Failed to migrate schema from version " + oldVersion + " to " + newVersion);
			DaoMaster.dropAllTables(db, true);
			onCreate(db);
			AppPrefs.saveChosenCity(null, CityApp.getAppContext());
		}
	}
	
}
