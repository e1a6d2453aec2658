package com.evlalin.steden.ui.adapter.holder;

import android.widget.TextView;

/**
 * Plain holder for two text lines, assigned by the caller.
 */
public class PlainTwoLineHolder {
    public TextView title;
    public TextView subtitle;
}
