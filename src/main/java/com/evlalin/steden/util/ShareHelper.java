package com.evlalin.steden.util;

import android.content.Context;
import android.content.Intent;

import com.cityinformation.grancanaria.android.R;

public class ShareHelper {

    /**
     * Offers a plain-text share: the subject, and the text followed by the link when there is one.
     */
    public static void share(Context context, String subject, String text, String url) {
        String body = text != null ? text : "";
        if (StringUtils.isNotEmpty(url)) {
            // Without text the body is the link alone; with text, one space separates text and
            // link. A null subject is passed on as it is.
            body = body.isEmpty() ? url : body + " " + url;
        }

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share)));
    }
}
