/*
 * Builds a coupon in code: this outer vertical layout holds one padded ticket layout, which stacks
 * a bold title over a smaller description, both centered. setText fills in the text and gives the
 * ticket a new dashed background on each call. fillWidth only swaps the ticket's layout params, so
 * the two can be called in either order.
 */
package com.evlalin.steden.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlalin.steden.util.DisplayUtils;

/**
 * One coupon: a title and a description on a tinted ticket with a dashed border. The ticket
 * wraps its text unless fillWidth is called.
 */
public class CouponView extends LinearLayout {
    private final LinearLayout ticket;
    private final TextView title;
    private final TextView description;

    public CouponView(Context context) {
        super(context);
        setOrientation(VERTICAL);

        // 10 dp kept between the dashed border and the text.
        int padding = DisplayUtils.dpToPx(context, 10);
        ticket = new LinearLayout(context);
        ticket.setOrientation(VERTICAL);
        ticket.setGravity(Gravity.CENTER_HORIZONTAL);
        ticket.setPadding(padding, padding, padding, padding);
        addView(ticket, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        title = new TextView(context);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        ticket.addView(title);

        description = new TextView(context);
        description.setGravity(Gravity.CENTER_HORIZONTAL);
        description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        ticket.addView(description);
    }

    /**
     * Text is drawn in textColor on a backgroundColor ticket whose dashed border is in textColor.
     */
    public void setText(String titleText, String descriptionText, int textColor, int backgroundColor) {
        title.setText(titleText);
        title.setTextColor(textColor);
        description.setText(descriptionText);
        description.setTextColor(textColor);

        // A new drawable per call, so coupons never share one background.
        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        int dash = DisplayUtils.dpToPx(getContext(), 4);
        // Stroke 2 dp wide, with dashes and gaps each 4 dp, all rounded to whole pixels.
        background.setStroke(DisplayUtils.dpToPx(getContext(), 2), textColor, dash, dash);
        ticket.setBackgroundDrawable(background);
    }

    public void fillWidth() {
        // Replaces the params given in the constructor: the width now matches this outer layout,
        // and the height still wraps.
        ticket.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
