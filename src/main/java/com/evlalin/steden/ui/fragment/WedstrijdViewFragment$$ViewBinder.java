package com.evlalin.steden.ui.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.cityinformation.grancanaria.android.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evlalin.steden.ui.widget.PullToRefreshView;
import com.evlalin.steden.ui.widget.SlidingTabLayout;
import com.evlalin.steden.ui.widget.VerticalCouponListView;

/**
 * Binds each annotated field to its view from the inflated layout; the superclass binds the
 * BaseFragment fields first.
 */
public class WedstrijdViewFragment$$ViewBinder<T extends WedstrijdViewFragment> extends BaseFragment$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView throws when the id is absent, so the layout must contain every one of these
    // views.
    view = finder.findRequiredView(source, R.id.sliding_tabs, "field 'tabLayout'");
    target.tabLayout = (SlidingTabLayout) finder.castView(view, R.id.sliding_tabs, "field 'tabLayout'");
    view = finder.findRequiredView(source, R.id.listView, "field 'dataListView'");
    target.dataListView = (PullToRefreshListView) finder.castView(view, R.id.listView, "field 'dataListView'");
    view = finder.findRequiredView(source, R.id.pullToRefreshView, "field 'pullToRefreshView'");
    target.pullToRefreshView = (PullToRefreshView) finder.castView(view, R.id.pullToRefreshView, "field 'pullToRefreshView'");
    view = finder.findRequiredView(source, R.id.coupon_holder, "field 'couponHolder'");
    target.couponHolder = (VerticalCouponListView) finder.castView(view, R.id.coupon_holder, "field 'couponHolder'");
    view = finder.findRequiredView(source, R.id.pager, "field 'pager'");
    target.pager = (ViewPager) finder.castView(view, R.id.pager, "field 'pager'");
  }

  /**
   * Nulls every field bound above, so any use after unbind sees null instead of a detached view.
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
