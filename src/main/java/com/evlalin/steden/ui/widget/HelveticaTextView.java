/*
 * A TextView subclass whose three constructors each call init after the superclass constructor, so
 * any setup placed in init applies however the view is created.
 */
package com.evlalin.steden.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class HelveticaTextView extends TextView {
    public HelveticaTextView(Context context) {
        super(context);

        init(context);
    }

    public HelveticaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public HelveticaTextView(Context context, AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    private void init(Context context) {
        // isInEditMode is true in the layout editor preview, so code in this block is skipped
        // there.
        if (!isInEditMode()) {
        }
    }
}
