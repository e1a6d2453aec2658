package com.evlalin.steden.util;

import java.text.Normalizer;

public class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    /**
     * True when the text holds more than white space.
     */
    public static boolean hasText(CharSequence text) {
        // trim removes only characters up to U+0020, so a non-breaking space counts as text.
        return text != null && text.toString().trim().length() > 0;
    }

    /**
     * The text without accents, for searching: "Zürich" gives "Zurich".
     */
    public static String normalize(String text) {
        if (text == null) {
            return null;
        }
        // NFD splits "ü" into "u" and a combining mark, and \p{M} removes the marks.
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }
}
