/*
 * Holds the thumbnail, category icon, title and subtitle views of a venue row, bound by
 * ButterKnife from the container passed to the constructor; categoryIcon may be null because its
 * lookup is optional.
 */
package com.evlalin.steden.ui.adapter.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cityinformation.grancanaria.android.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class ShopVenueViewHolder {
    @Bind(R.id.imgCategoryIcon)     public SimpleDraweeView categoryIcon;
    @Bind(R.id.imgThumbnail)        public SimpleDraweeView thumbnail;
    @Bind(R.id.txtTitle)            public TextView         title;
    @Bind(R.id.txtSubtitle)         public TextView         subtitle;

    public ShopVenueViewHolder(View container) {
        ButterKnife.bind(this, container);
    }
}
