/*
 * Binds and releases the four coupon views of a VerticalCouponListView. bind looks up each
 * required id in the source, casts it to the field's type and assigns it. unbind nulls the same
 * four fields.
 */
package com.evlalin.steden.ui.widget;

import android.view.View;

import butterknife.ButterKnife;

import com.cityinformation.grancanaria.android.R;

public class VerticalCouponListView$$ViewBinder<T extends VerticalCouponListView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, using the quoted field description in its
    // message.
    view = finder.findRequiredView(source, R.id.holder, "field 'holder'");
    target.holder = finder.castView(view, R.id.holder, "field 'holder'");
    view = finder.findRequiredView(source, R.id.stroke, "field 'stroke'");
    target.stroke = finder.castView(view, R.id.stroke, "field 'stroke'");
    view = finder.findRequiredView(source, R.id.code, "field 'code'");
    target.code = finder.castView(view, R.id.code, "field 'code'");
    view = finder.findRequiredView(source, R.id.description, "field 'description'");
    target.description = finder.castView(view, R.id.description, "field 'description'");
  }

  @Override public void unbind(T target) {
    target.holder = null;
    target.stroke = null;
    target.code = null;
    target.description = null;
  }
}
