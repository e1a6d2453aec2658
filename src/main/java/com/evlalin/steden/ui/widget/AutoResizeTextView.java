/*
 * Fits the text into the view's own box by measuring it at falling sizes. Any change of text, view
 * size or text size sets needsResize. The next onLayout clears the flag and calls resizeText,
 * which lays the text out with StaticLayout. It starts at the largest size and goes one pixel
 * smaller each try, until the text fits both the height and the line limit or reaches the floor.
 * The chosen size is then applied in pixels.
 */
package com.evlalin.steden.ui.widget;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text, down to 8sp at most, until it fits the view's size. The size
 * set in the layout or through setTextSize is the largest it uses.
 */
public class AutoResizeTextView extends TextView {
    private static final float MIN_TEXT_SIZE_SP = 8f;

    /**
     * Largest size in pixels; each shrink starts again from here, so text that gets shorter can
     * grow back.
     */
    private float maxTextSize;
    private boolean needsResize;

    public AutoResizeTextView(Context context) {
        super(context);
        maxTextSize = getTextSize();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        maxTextSize = getTextSize();
    }

    /**
     * resizeText calls the TextView version directly, so only sizes set from outside become the
     * new maximum.
     */
    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        maxTextSize = getTextSize();
        needsResize = true;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        needsResize = true;
        requestLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            needsResize = true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (needsResize) {
            // Cleared before resizing, so the relayout the new size asks for does not shrink again
            // unless the text or size changed in between.
            needsResize = false;
            resizeText(right - left, bottom - top);
        }
    }

    private void resizeText(int width, int height) {
        int availableWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int availableHeight = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
        CharSequence text = getText();
        if (availableWidth <= 0 || availableHeight <= 0 || text == null || text.length() == 0) {
            return;
        }

        float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        // A copy, so trial sizes never touch the paint the view draws with.
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        // Example: a 48 px maximum and a 16 px floor (density 2) try 48, 47, and so on, stopping
        // at the first size that fits or at 16.
        while (size > minSize && !fits(text, paint, size, availableWidth, availableHeight)) {
            size -= 1f;
        }
        // Catches undershoot of the floor, e.g. 16.5 minus 1 gives 15.5; it also raises a maximum
        // set below 8 sp up to the floor.
        size = Math.max(size, minSize);
        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    private boolean fits(CharSequence text, TextPaint paint, float size, int width, int height) {
        paint.setTextSize(size);
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), true);
        return layout.getHeight() <= height && layout.getLineCount() <= getMaxLines();
    }
}
