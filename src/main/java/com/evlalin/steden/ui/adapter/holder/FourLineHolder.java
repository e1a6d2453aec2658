/*
 * Plain holder of four text views for a four-line row.
 */
package com.evlalin.steden.ui.adapter.holder;

import android.widget.TextView;

public class FourLineHolder {
    public TextView title;
    public TextView subtitle;
    public TextView detail;
    public TextView footer;
}
