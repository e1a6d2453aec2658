/*
 * Static helpers that darken a colour and set the window's status bar colour.
 */
package com.evlalin.steden.util;

import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

public class ColorUtils {
    
    public static int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Scales HSV brightness to 80%, so a value of 1.0 becomes 0.8; the rebuilt colour is fully
        // opaque, whatever the input's alpha.
        hsv[2] *= 0.8f; // value component
        return Color.HSVToColor(hsv);
    }
    
    public static void applyStatusBarColor(Window window, int color) {
        // Below API 21 this does nothing.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }
    
}
