/*
 * Connects four layout views to the fields of a WebViewFragment and clears them again. The base
 * binder runs first in both directions. findRequiredView looks up each view by id, and castView
 * converts it to the field's type. The quoted field name only labels the error raised when a
 * required view is missing.
 */
package com.evlalin.steden.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.cityinformation.grancanaria.android.R;

public class WebViewFragment$$ViewBinder<T extends WebViewFragment> extends BaseFragment$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The superclass binds its own fields before these four, and unbind mirrors that order.
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.coupon_holder, "field 'couponHolder'");
    target.couponHolder = finder.castView(view, R.id.coupon_holder, "field 'couponHolder'");
    view = finder.findRequiredView(source, R.id.coupons, "field 'couponContainer'");
    target.couponContainer = finder.castView(view, R.id.coupons, "field 'couponContainer'");
    view = finder.findRequiredView(source, R.id.error_layout, "field 'errorLayout'");
    target.errorLayout = finder.castView(view, R.id.error_layout, "field 'errorLayout'");
    view = finder.findRequiredView(source, R.id.retry_button, "field 'errorRetryButton'");
    target.errorRetryButton = finder.castView(view, R.id.retry_button, "field 'errorRetryButton'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // Nulling the fields drops the fragment's references to views of a destroyed layout.
    target.couponHolder = null;
    target.couponContainer = null;
    target.errorLayout = null;
    target.errorRetryButton = null;
  }
}
