/*
 * Plain holder of a row's title and subtitle text views and its image.
 */
package com.evlalin.steden.ui.adapter.holder;

import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

public class ImageTwoLineHolder {
    public TextView title;
    public TextView subtitle;
    public SimpleDraweeView image;
}
