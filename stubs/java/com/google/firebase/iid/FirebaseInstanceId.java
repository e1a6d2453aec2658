// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase Instance ID, not served by any registry).
package com.google.firebase.iid;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Gives this install a token of its own: a random one made on first use and kept in shared
 * preferences, so it stays the same until the app's data is cleared.
 */
public class FirebaseInstanceId {
    private static final String PREFS = "com.google.firebase.iid";
    private static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId instance;

    private final Application app;
    private final SharedPreferences prefs;

    private FirebaseInstanceId(Application app) {
        this.app = app;
        prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The real one is tied to the app through FirebaseApp, which a content provider starts; the
     * stand-in asks the process for its running application.
     */
    public static synchronized FirebaseInstanceId getInstance() {
        Application app;
        try {
            app = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no running application", e);
        }
        if (app == null) {
            throw new IllegalStateException("no running application");
        }
        if (instance == null || instance.app != app) {
            instance = new FirebaseInstanceId(app);
        }
        return instance;
    }

    public String getToken() {
        synchronized (this) {
            String token = prefs.getString(KEY_TOKEN, null);
            if (token == null) {
                // Made locally and returned at once; the real getToken can return null until a
                // server-issued token arrives.
                token = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_TOKEN, token).apply();
            }
            return token;
        }
    }
}
