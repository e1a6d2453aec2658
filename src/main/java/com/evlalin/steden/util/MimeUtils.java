package com.evlalin.steden.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Extensions for the file types a CV may have, including the non-standard PDF types some apps
 * report, which the platform's MimeTypeMap does not know.
 */
public class MimeUtils {

    /**
     * Filled once in the static block and only read after that.
     */
    private static final Map<String, String> EXTENSIONS = new HashMap<>();

    static {
        EXTENSIONS.put("application/pdf", "pdf");
        EXTENSIONS.put("application/x-pdf", "pdf");
        EXTENSIONS.put("application/acrobat", "pdf");
        EXTENSIONS.put("applications/vnd.pdf", "pdf");
        EXTENSIONS.put("text/pdf", "pdf");
        EXTENSIONS.put("text/x-pdf", "pdf");
        EXTENSIONS.put("application/msword", "doc");
        EXTENSIONS.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "docx");
        EXTENSIONS.put("image/jpeg", "jpg");
        EXTENSIONS.put("image/pjpeg", "jpg");
        EXTENSIONS.put("image/png", "png");
        EXTENSIONS.put("image/gif", "gif");
    }

    /**
     * Returns null for an unknown or missing type.
     */
    public static String extensionFromMimeType(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        // The keys are all lower case, so "Application/PDF" finds pdf. Parameters such as ";
        // charset=" are not stripped, so such a type gives null. Locale.US keeps the lowercasing
        // the same on every device.
        return EXTENSIONS.get(mimeType.toLowerCase(Locale.US));
    }
}
