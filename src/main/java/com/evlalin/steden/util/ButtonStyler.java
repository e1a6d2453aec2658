package com.evlalin.steden.util;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Flat button colors: a filled background with a 1 dp border, and a second set of colors while
 * the button is pressed. Text takes the text color; an image button tints its icon with it.
 */
public class ButtonStyler {

    /**
     * The tint fills the button and the title color is used for its text; pressed, the fill
     * darkens.
     */
    public static void applyButtonStyle(View button, int tintColor, int titleColor) {
        int pressedColor = ColorUtils.darkenColor(tintColor);
        // The border takes the fill color in both states, so only fill and text show. The text
        // keeps titleColor when pressed.
        applyButtonStyleColors(button, tintColor, titleColor, tintColor, pressedColor, titleColor, pressedColor);
    }

    public static void applyButtonStyleColors(View button, int backgroundColor, int textColor, int borderColor,
                                              int pressedBackgroundColor, int pressedTextColor, int pressedBorderColor) {
        int borderWidth = DisplayUtils.dpToPx(button.getContext(), 1);

        StateListDrawable background = new StateListDrawable();
        // Pressed is added first because the first matching state set wins, and the empty set
        // below matches every state.
        background.addState(new int[]{android.R.attr.state_pressed},
                createShape(pressedBackgroundColor, pressedBorderColor, borderWidth));
        background.addState(new int[]{}, createShape(backgroundColor, borderColor, borderWidth));
        button.setBackgroundDrawable(background);

        // TextView is checked first, so buttons with text get the state list. An ImageView gets
        // one tint that does not change when pressed.
        if (button instanceof TextView) {
            ((TextView) button).setTextColor(ColorStates.createColorStateList(textColor, pressedTextColor));
        } else if (button instanceof ImageView) {
            ((ImageView) button).setColorFilter(textColor);
        }
    }

    private static GradientDrawable createShape(int fillColor, int borderColor, int borderWidth) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(fillColor);
        shape.setStroke(borderWidth, borderColor);
        return shape;
    }
}
