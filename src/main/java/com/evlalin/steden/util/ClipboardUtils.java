package com.evlalin.steden.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ClipboardUtils {

    /**
     * Puts the text on the clipboard as plain text; without a clipboard service nothing happens.
     */
    public static void copyToClipboard(FragmentActivity activity, String text) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // The text also serves as the clip's label.
            clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
        }
    }

    /**
     * Writes the whole stream over the file and closes both, also when copying fails.
     */
    public static void copyStreamToFile(InputStream inputStream, File file) throws IOException {
        // FileOutputStream truncates an existing file, so earlier contents are replaced.
        OutputStream outputStream = new FileOutputStream(file);
        try {
            // A read may return fewer than 4096 bytes; only length bytes are written.
            byte[] buffer = new byte[4096];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
        } finally {
            outputStream.close();
            inputStream.close();
        }
    }
}
