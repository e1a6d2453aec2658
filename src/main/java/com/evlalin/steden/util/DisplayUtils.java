package com.evlalin.steden.util;

import android.content.Context;

public class DisplayUtils {

    /**
     * Converts density-independent pixels to whole pixels of this screen, rounded to the nearest.
     */
    public static int dpToPx(Context context, float dp) {
        // For example 10.5 dp at density 1.5 is 15.75, so 16 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
