/*
 * Plain holder of the title, subtitle, image and container views for a thumbnail row.
 */
package com.evlalin.steden.ui.adapter.holder;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

public class ThumbnailHolder {
    public TextView title;
    public TextView subtitle;
    public SimpleDraweeView image;
    public LinearLayout container;
}
