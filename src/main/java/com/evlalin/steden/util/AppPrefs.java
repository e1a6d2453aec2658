package com.evlalin.steden.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preference files opened by name, next to the app's own file in AppPrefs2.
 */
public class AppPrefs {

    public static SharedPreferences getPrefs(Context context, String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }
}
