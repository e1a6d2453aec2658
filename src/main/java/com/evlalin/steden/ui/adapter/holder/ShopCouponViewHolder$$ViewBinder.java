/*
 * ButterKnife binder for ShopCouponViewHolder that looks up seven views by id, casts each to its
 * field type, and fails the bind if any id is missing. unbind nulls the same seven fields.
 */
package com.evlalin.steden.ui.adapter.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cityinformation.grancanaria.android.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class ShopCouponViewHolder$$ViewBinder<T extends ShopCouponViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A required lookup throws with a message naming the field when the id is absent, unlike the
    // optional lookups in the child row binder.
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.subtitle, "field 'subtitle'");
    target.subtitle = finder.castView(view, R.id.subtitle, "field 'subtitle'");
    // Ids and field names differ here and in the holder_indicator lookups below, so renaming
    // either side means changing both the holder annotation and this binder.
    view = finder.findRequiredView(source, R.id.llCategoryIcon, "field 'categoryIcon'");
    target.categoryIcon = finder.castView(view, R.id.llCategoryIcon, "field 'categoryIcon'");
    view = finder.findRequiredView(source, R.id.imgThumbnail, "field 'imgThumbnail'");
    target.imgThumbnail = finder.castView(view, R.id.imgThumbnail, "field 'imgThumbnail'");
    view = finder.findRequiredView(source, R.id.holder_indicator, "field 'holderIndicator'");
    target.holderIndicator = finder.castView(view, R.id.holder_indicator, "field 'holderIndicator'");
    view = finder.findRequiredView(source, R.id.holder_indicator_holder, "field 'holderIndicatorHolder'");
    target.holderIndicatorHolder = finder.castView(view, R.id.holder_indicator_holder, "field 'holderIndicatorHolder'");
    view = finder.findRequiredView(source, R.id.holder_indicator_stroke, "field 'holderIndicatorStroke'");
    target.holderIndicatorStroke = finder.castView(view, R.id.holder_indicator_stroke, "field 'holderIndicatorStroke'");
  }

  /**
   * Clears every bound view so the holder keeps no references after unbinding.
   */
  @Override public void unbind(T target) {
    target.title = null;
    target.subtitle = null;
    target.categoryIcon = null;
    target.imgThumbnail = null;
    target.holderIndicator = null;
    target.holderIndicatorHolder = null;
    target.holderIndicatorStroke = null;
  }
}
