/*
 * Stores app settings in a private SharedPreferences file named after the app_name string resource
 * followed by "cityAppPrefs". Typed save and get pairs cover the tutorial version, display size,
 * chosen city, preferred language, last extension and the view-change flag, and generic helpers
 * take keys supplied by the caller. Writes use commit(), which writes synchronously and reports
 * success; only saveTutorialVersion returns that result. A missing key yields the getter's
 * default: 0, -100, null, the device language or false.
 */
package com.evlalin.steden.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cityinformation.grancanaria.android.R;
import com.evlalin.steden.CityApp;

import java.io.File;
import java.util.Locale;

public class AppPrefs {

    private static final String PrefsFileSuffix = "cityAppPrefs";

    private static final String TutorialVersionProperty = "tutorial.version";

    private static final String DisplayHeightProperty = "cityApp.displayHeight";
    private static final String DisplayWidthProperty = "cityApp.displayWidth";

    private static final String ChosenCityIdProperty = "cityApp.chosenCityIdentifier";
    private static final String ChosenLanguageProperty = "cityApp.preferredLanguage";
    private static final String LastExtensionProperty = "prefs.lastExtension";
    private static final String CanChangeViewsProperty = "cityApp.CanChangeViews";

    public static SharedPreferences getPrefs(Context context) {

        // For example, if app_name is "Steden", the file is "StedencityAppPrefs", so builds with
        // different app names keep separate settings.
        String prefsKey = context.getResources().getString(R.string.app_name) + PrefsFileSuffix;

        return context.getSharedPreferences(prefsKey, android.content.Context.MODE_PRIVATE);

    }

    /**
     * Preference files opened by name, next to the app's own file.
     */
    public static SharedPreferences getPrefs(Context context, String name, int mode) {
        // Name and mode pass straight through, so keys written here are not seen by the typed
        // getters, which read the app_name-based file.
        return context.getSharedPreferences(name, mode);
    }

    /**
     * Uses the CityApp singleton instead of a caller context and stores
     * CityApp.getCurrentTutorialVersion().
     */
    public static boolean saveTutorialVersion() {
        CityApp c = CityApp.getInstance();

        SharedPreferences.Editor editor = getPrefs(c).edit();

        editor.putInt(TutorialVersionProperty, CityApp.getCurrentTutorialVersion());

        // commit() returns false when the write fails.
        return editor.commit();

    }

    public static int getTutorialVersion() {
        CityApp c = CityApp.getInstance();

        SharedPreferences prefs = getPrefs(c);

        // Returns 0 until saveTutorialVersion has been called once.
        return prefs.getInt(TutorialVersionProperty, 0);

    }

    public static void saveDisplaySize(int width, int height, Context context) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt(DisplayHeightProperty, height);
        editor.putInt(DisplayWidthProperty, width);

        // The commit result is ignored, so a failed write goes unnoticed.
        editor.commit();
    }

    public static void saveChosenCity(String identifier, Context context) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(ChosenCityIdProperty, identifier);

        editor.commit();
    }

    /**
     * Caller keys share the file with the typed keys, so a key equal to a private property name
     * overwrites that setting.
     */
    public static void saveLongPref(String key, long value, Context context) {
        SharedPreferences.Editor editor = getPrefs(context).edit();

        editor.putLong(key, value);

        editor.commit();
    }
    public static void savePref(String key, String value, Context context) {
        SharedPreferences.Editor editor = getPrefs(context).edit();

        editor.putString(key, value);

        editor.commit();
    }
    public static void saveBooleanPref(String key, boolean value, Context context) {
        SharedPreferences.Editor editor = getPrefs(context).edit();

        editor.putBoolean(key, value);

        editor.commit();
    }

    /**
     * Reading a key stored with another type makes SharedPreferences throw ClassCastException.
     */
    public static long getLongPref(String key, long defaultValue, Context context) {
        return getPrefs(context).getLong(key, defaultValue);
    }

    public static String getStringPref(String key, String defaultValue, Context context) {
        return getPrefs(context).getString(key, defaultValue);
    }

    public static boolean getBooleanPref(String key, boolean defaultValue, Context context) {
        return getPrefs(context).getBoolean(key, defaultValue);
    }

    public static int getScreenHeight(Context context) {
        // -100 marks a size that has never been saved.
        return getPrefs(context).getInt(DisplayHeightProperty, -100);
    }

    public static int getScreenWidth(Context context) {
        return getPrefs(context).getInt(DisplayWidthProperty, -100);
    }

    public static String getChosenCityIdentifier(Context context) {
        // Null means no city has been chosen yet.
        return getPrefs(context).getString(ChosenCityIdProperty, null);
    }

    public static void savePreferredLanguage(String language, Context context) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(ChosenLanguageProperty, language);

        editor.commit();
    }

    public static String getPreferredLanguage(Context context) {
        // The default is taken from the device locale at call time and is not saved.
        return getPrefs(context).getString(ChosenLanguageProperty, Locale.getDefault().getLanguage());
    }

    public static void saveLastExtension(String subExtension, Context context) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(LastExtensionProperty, subExtension);

        editor.commit();
    }

    public static String getLastExtension(Context context) {
        return getPrefs(context).getString(LastExtensionProperty, null);
    }

    public static File getPersonatoCacheFile(Context c) {
        File filesDir = c.getFilesDir();
        // Only builds the path inside the app's internal files directory; the file itself is not
        // created here.
        return new File(filesDir, "cv-personato-cache.bin");
    }

    public static boolean canChangeViews(Context context) {
        // False until a true value is stored under this key.
        return getPrefs(context).getBoolean(CanChangeViewsProperty, false);
    }
}
