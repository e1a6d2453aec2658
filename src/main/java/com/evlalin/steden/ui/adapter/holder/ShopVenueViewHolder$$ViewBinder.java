/*
 * ButterKnife binder for ShopVenueViewHolder in which thumbnail, title and subtitle are required
 * and fail the bind when their ids are missing; unbind clears all four fields.
 */
package com.evlalin.steden.ui.adapter.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cityinformation.grancanaria.android.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class ShopVenueViewHolder$$ViewBinder<T extends ShopVenueViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imgThumbnail, "field 'thumbnail'");
    target.thumbnail = finder.castView(view, R.id.imgThumbnail, "field 'thumbnail'");
    // An optional lookup, so layouts without this id leave categoryIcon null and callers must
    // allow for that.
    view = finder.findOptionalView(source, R.id.imgCategoryIcon, null);
    target.categoryIcon = finder.castView(view, R.id.imgCategoryIcon, "field 'categoryIcon'");
    view = finder.findRequiredView(source, R.id.txtTitle, "field 'title'");
    target.title = finder.castView(view, R.id.txtTitle, "field 'title'");
    view = finder.findRequiredView(source, R.id.txtSubtitle, "field 'subtitle'");
    target.subtitle = finder.castView(view, R.id.txtSubtitle, "field 'subtitle'");
  }

  @Override public void unbind(T target) {
    target.thumbnail = null;
    target.categoryIcon = null;
    target.title = null;
    target.subtitle = null;
  }
}
