/*
 * Binds the five views of WedstrijdViewFragment by id after the base class's bindings, and unbind
 * sets them back to null.
 */
package com.evlalin.steden.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.cityinformation.grancanaria.android.R;

public class WedstrijdViewFragment$$ViewBinder<T extends WedstrijdViewFragment> extends BaseFragment$$ViewBinder<T> {
  /**
   * findRequiredView throws when a view with the id is missing, naming the field in the message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.sliding_tabs, "field 'tabLayout'");
    target.tabLayout = finder.castView(view, R.id.sliding_tabs, "field 'tabLayout'");
    view = finder.findRequiredView(source, R.id.listView, "field 'dataListView'");
    target.dataListView = finder.castView(view, R.id.listView, "field 'dataListView'");
    view = finder.findRequiredView(source, R.id.pullToRefreshView, "field 'pullToRefreshView'");
    target.pullToRefreshView = finder.castView(view, R.id.pullToRefreshView, "field 'pullToRefreshView'");
    view = finder.findRequiredView(source, R.id.coupon_holder, "field 'couponHolder'");
    target.couponHolder = finder.castView(view, R.id.coupon_holder, "field 'couponHolder'");
    view = finder.findRequiredView(source, R.id.pager, "field 'pager'");
    target.pager = finder.castView(view, R.id.pager, "field 'pager'");
  }

  /**
   * The fields are nulled after the base unbind, so the fragment must not use them after
   * onDestroyView.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

    target.tabLayout = null;
    target.dataListView = null;
    target.pullToRefreshView = null;
    target.couponHolder = null;
    target.pager = null;
  }
}
