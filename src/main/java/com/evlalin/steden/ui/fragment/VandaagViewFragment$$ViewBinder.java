/*
 * Binds the VandaagViewFragment layout to its fields. bind first lets the BaseFragment binder fill
 * its own fields, then finds each required view by id, casts it and stores it in the matching
 * fragment field. unbind clears the same six fields after the superclass clears its own, so the
 * fragment keeps no views once its layout is released.
 */
package com.evlalin.steden.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.cityinformation.grancanaria.android.R;

public class VandaagViewFragment$$ViewBinder<T extends VandaagViewFragment> extends BaseFragment$$ViewBinder<T> {

      @Override
      public void bind(final ButterKnife.Finder finder, final T target, Object source) {
          super.bind(finder, target, source);
          View view;
          // findRequiredView fails, naming the quoted field, when the id is missing from the
          // layout, and castView fails when the view has another type, so binding stops at the
          // first view that is absent or of the wrong type.
          view = finder.findRequiredView(source, R.id.listView, "field 'dataListView'");
          target.dataListView = finder.castView(view, R.id.listView, "field 'dataListView'");
          view = finder.findRequiredView(source, R.id.pullToRefreshView, "field 'pullToRefreshView'");
          target.pullToRefreshView = finder.castView(view, R.id.pullToRefreshView, "field 'pullToRefreshView'");
          view = finder.findRequiredView(source, R.id.sliding_tabs, "field 'tabLayout'");
          target.tabLayout = finder.castView(view, R.id.sliding_tabs, "field 'tabLayout'");
          view = finder.findRequiredView(source, R.id.pager, "field 'pager'");
          target.pager = finder.castView(view, R.id.pager, "field 'pager'");
          view = finder.findRequiredView(source, R.id.coupon_holder, "field 'couponHolder'");
          target.couponHolder = finder.castView(view, R.id.coupon_holder, "field 'couponHolder'");
          view = finder.findRequiredView(source, R.id.coupon_list, "field 'couponListView'");
          target.couponListView = finder.castView(view, R.id.coupon_list, "field 'couponListView'");
      }

      @Override
      public void unbind(final T target) {
          super.unbind(target);
          // The fields nulled here are exactly the six set in bind, so adding a binding means
          // adding its reset here too.
          target.dataListView = null;
          target.pullToRefreshView = null;
          target.tabLayout = null;
          target.pager = null;
          target.couponHolder = null;
          target.couponListView = null;
      }
  }
