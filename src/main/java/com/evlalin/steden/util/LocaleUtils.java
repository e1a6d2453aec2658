package com.evlalin.steden.util;

import android.content.Context;

import com.evlalin.steden.CityApp;

import java.util.Locale;

public class LocaleUtils {

    /**
     * Looks up the flag drawable named "flag_" plus the language code, for example flag_nl for
     * "nl" or flag_en_gb for "en-GB"; returns fallback when the app has no such drawable.
     */
    public static int getDrawableId(String language, int fallback) {
        if (language == null) {
            return fallback;
        }
        Context context = CityApp.getAppContext();
        // Locale.US gives the same lowercasing on every device; under a Turkish default, "ID"
        // would not become "id".
        String name = "flag_" + language.toLowerCase(Locale.US).replace('-', '_');
        // getIdentifier returns 0 when no drawable has that name.
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id != 0 ? id : fallback;
    }

    /**
     * A locale that only names the country, for its display name; the code may be in either case.
     */
    public static Locale localeForCountry(String countryCode) {
        // A null code throws NullPointerException.
        return new Locale("", countryCode.toUpperCase(Locale.US));
    }

    /**
     * Reads "nl", "en_GB" or "en-GB"; returns null for null or empty text.
     */
    public static Locale parseLocale(String code) {
        if (code == null || code.trim().isEmpty()) {
            return null;
        }
        String[] parts = code.trim().split("[-_]");
        if (parts.length == 1) {
            return new Locale(parts[0]);
        }
        // Parts after the second are dropped: "de_CH_x" gives de_CH.
        return new Locale(parts[0], parts[1]);
    }
}
