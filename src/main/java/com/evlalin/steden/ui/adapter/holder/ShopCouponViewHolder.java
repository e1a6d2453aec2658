/*
 * Declares the seven views of a shop coupon row with their layout ids. It has no constructor that
 * binds, so the fields stay null until a caller runs ButterKnife.bind on it with a view, and then
 * every id is required.
 */
package com.evlalin.steden.ui.adapter.holder;

import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.cityinformation.grancanaria.android.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class ShopCouponViewHolder {
    @Bind(R.id.holder_indicator)                    public TextView         holderIndicator;
    @Bind(R.id.llCategoryIcon)                      public LinearLayout     categoryIcon;
    @Bind(R.id.holder_indicator_holder)             public LinearLayout     holderIndicatorHolder;
    @Bind(R.id.holder_indicator_stroke)             public LinearLayout     holderIndicatorStroke;
    @Bind(R.id.imgThumbnail)                        public SimpleDraweeView imgThumbnail;
    @Bind(R.id.title)                               public TextView         title;
    @Bind(R.id.subtitle)                            public TextView         subtitle;
}
