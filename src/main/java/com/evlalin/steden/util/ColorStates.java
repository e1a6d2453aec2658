package com.evlalin.steden.util;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Colors that change while a view is pressed: the first argument is the normal color, the second
 * the pressed one.
 */
public class ColorStates {

    private static final int[] PRESSED = new int[]{android.R.attr.state_pressed};
    /**
     * The empty set matches any state, so it must come last as the fallback.
     */
    private static final int[] NORMAL = new int[]{};

    public static ColorStateList createColorStateList(int normalColor, int pressedColor) {
        // Pressed comes first because lookup takes the first matching state set.
        return new ColorStateList(new int[][]{PRESSED, NORMAL}, new int[]{pressedColor, normalColor});
    }

    public static Drawable createStateDrawable(int normalColor, int pressedColor) {
        StateListDrawable drawable = new StateListDrawable();
        // The same order applies for the drawable: pressed before the catch-all normal state.
        drawable.addState(PRESSED, new ColorDrawable(pressedColor));
        drawable.addState(NORMAL, new ColorDrawable(normalColor));
        return drawable;
    }
}
