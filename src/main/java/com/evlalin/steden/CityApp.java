package com.evlalin.steden;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.widget.Toast;

import com.cityinformation.grancanaria.android.R;
import com.evlalin.steden.api.ViewDataUtils;
import com.evlalin.steden.data.AppData;
import com.evlalin.steden.data.AppDataDao;
import com.evlalin.steden.data.AppView;
import com.evlalin.steden.data.DaoMaster;
import com.evlalin.steden.data.DaoSession;
import com.evlalin.steden.data.LanguageAppData;
import com.evlalin.steden.data.LanguageAppDataDao;
import com.evlalin.steden.util.AppPrefs;
import com.evlalin.steden.util.MigrationOpenHelper;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.squareup.otto.Bus;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The application: database, event bus, background executor, the app settings and the shared radio
 * player.
 */
public class CityApp extends Application {

    private static final String TAG = "CityApp";

    /**
     * Raised when the guide changes, so users see it again once.
     */
    private static final int TUTORIAL_VERSION = 1;

    /**
     * Set in onCreate. Every static helper below reads it, so none may run before the application
     * object is created.
     */
    private static CityApp instance;
    /**
     * Otto's default Bus checks that registering and posting happen on the main thread.
     */
    private static final Bus bus = new Bus();
    /**
     * Created on first use by getDaoSession and then shared for the whole process.
     */
    private static DaoSession daoSession;
    private static CityConfig config;
    /**
     * The player and the stream it was made for change together. After a release both are null.
     */
    private static RadioPlayer radioPlayer;
    private static String radioStream;

    // One worker runs the tasks in order, so a map's repeated reloadItems never interleave its items.
    private final Executor executor = Executors.newFixedThreadPool(1);

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Sets up what the screens need before they are created; may run more than once.
     */
    public void initialize() {
        // The guard makes initialize safe to call again, since Fresco must be initialized only
        // once.
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(this);
        }
    }

    public static CityApp getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    /**
     * Synchronized so that two threads asking at the same time, such as the main thread and the
     * executor worker, get one session over one opened database.
     */
    public static synchronized DaoSession getDaoSession() {
        if (daoSession == null) {
            MigrationOpenHelper helper = new MigrationOpenHelper(instance, "cityapp-db", null);
            daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
        }
        return daoSession;
    }

    /**
     * Events are posted on the main thread, where the subscribers run.
     */
    public static Bus getEventBus() {
        return bus;
    }

    public Executor getExecutor() {
        return executor;
    }

    /**
     * Reads this build's app settings from res/values/config.xml; until then there is no config.
     */
    public static void loadConfig() {
        // Replaces any earlier config. Configs for a chosen app are derived from this one on each
        // call, so they follow it.
        Resources res = instance.getResources();
        config = new CityConfig(res.getString(R.string.config_identifier), res.getString(R.string.config_api_key),
                res.getString(R.string.config_api_secret), res.getString(R.string.config_preferences_name));
    }

    public static CityConfig getConfig() {
        // The chosen city or language app when there is one, else this build's own app.
        return getCityConfig(true);
    }

    /**
     * With current true, the config of the app the user chose (a city or a language variant),
     * else of this build's own app; null before loadConfig.
     */
    public static CityConfig getCityConfig(boolean current) {
        String chosen = AppPrefs.getChosenCityIdentifier(instance);
        // Returns the stored config unchanged, null before loadConfig, when asked for this build's
        // app or when nothing is chosen.
        if (config == null || !current || chosen == null) {
            return config;
        }
        return config.forApp(chosen);
    }

    /**
     * The stored language variant of the app getCityConfig(current) names; an app without stored
     * variants (a city chosen from the list) gets an unsaved entry in the preferred language.
     */
    public static LanguageAppData getCurrentLanguage(boolean current) {
        // Needs loadConfig to have run, because before that getCityConfig returns null.
        String identifier = getCityConfig(current).getAppIdentifier();
        List<LanguageAppData> languages = getDaoSession().getLanguageAppDataDao().queryBuilder()
                .where(LanguageAppDataDao.Properties.Identifier.eq(identifier)).list();
        if (!languages.isEmpty()) {
            // With several stored variants for one identifier, the first row of the query wins.
            return languages.get(0);
        }
        // Nothing here stores this entry, so each call builds a new one.
        return new LanguageAppData(null, identifier, null, AppPrefs.getPreferredLanguage(instance), false, null);
    }

    /**
     * The chosen city from the city list; null while none is chosen.
     */
    public static AppData getChosenApp() {
        String identifier = AppPrefs.getChosenCityIdentifier(instance);
        if (identifier == null) {
            return null;
        }
        List<AppData> apps = getDaoSession().getAppDataDao().queryBuilder()
                .where(AppDataDao.Properties.Identifier.eq(identifier)).list();
        // With duplicate rows, the first one is used.
        return apps.isEmpty() ? null : apps.get(0);
    }

    /**
     * Makes the app the one whose content is shown. Switching to another app first drops the
     * stored content of the old one, with its language variants when deleteLanguages is set.
     */
    public void selectApp(String identifier, boolean deleteLanguages) {
        // Compares against the old choice before it is overwritten below. Reselecting the current
        // app keeps its data. The identifier must not be null.
        if (!identifier.equals(AppPrefs.getChosenCityIdentifier(this))) {
            ViewDataUtils.clearAllData(deleteLanguages);
        }
        AppPrefs.saveChosenCity(identifier, this);
    }

    public static int getCurrentTutorialVersion() {
        return TUTORIAL_VERSION;
    }

    public static int dpToPx(float dp) {
        // Rounds to the nearest pixel. At density 1.5, 3dp is 4.5 and gives 5px; at density 2,
        // 4.5dp gives 9px.
        return Math.round(dp * instance.getResources().getDisplayMetrics().density);
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }

    public void showToast(String text, int duration) {
        Toast.makeText(this, text, duration).show();
    }

    /**
     * The shared player, kept while it plays the view's stream; otherwise a new one.
     */
    public static RadioPlayer getRadioPlayer(AppView view) {
        // Reused only for exactly the same stream URL. The view's stream must not be null.
        if (radioPlayer != null && view.getRadioStream().equals(radioStream)) {
            return radioPlayer;
        }
        return createRadioPlayer(view);
    }

    /**
     * Replaces the shared player by a new one for the view's stream.
     */
    public static RadioPlayer createRadioPlayer(AppView view) {
        // The old ExoPlayer is released before it is replaced, so it does not keep its resources.
        releaseRadioPlayer();
        radioPlayer = new RadioPlayer(instance);
        radioStream = view.getRadioStream();
        return radioPlayer;
    }

    public static void releaseRadioPlayer() {
        if (radioPlayer != null) {
            // Once released the player cannot play again, so the fields are cleared and the next
            // request creates a new one.
            radioPlayer.getExoPlayer().release();
            radioPlayer = null;
            radioStream = null;
        }
    }
}
