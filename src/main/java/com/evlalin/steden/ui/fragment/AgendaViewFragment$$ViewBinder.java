/*
 * Connects the seven view fields of AgendaViewFragment to views in the source, found by id, and
 * clears them again on unbind. The parent binder runs first in both directions, so the fields
 * declared by BaseFragment are handled there.
 */
package com.evlalin.steden.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.cityinformation.grancanaria.android.R;

public class AgendaViewFragment$$ViewBinder<T extends com.evlalin.steden.ui.fragment.AgendaViewFragment>
		extends com.evlalin.steden.ui.fragment.BaseFragment$$ViewBinder<T> {
	/**
	 * Each required lookup makes the bind fail when the id is missing from the inflated layout,
	 * and the quoted field name appears in that error. castView then turns the found view into the
	 * field's declared type.
	 */
	@Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
		super.bind(finder, target, source);

		View view;
		view = finder.findRequiredView(source, R.id.listHolder, "field 'listHolder'");
		target.listHolder = finder.castView(view, R.id.listHolder, "field 'listHolder'");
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

	/**
	 * Nulling every field after the parent's unbind means the fragment keeps no references to a
	 * view hierarchy that has been destroyed.
	 */
	@Override public void unbind(T target) {
		super.unbind(target);

		target.listHolder = null;
		target.dataListView = null;
		target.pullToRefreshView = null;
		target.tabLayout = null;
		target.pager = null;
		target.couponHolder = null;
		target.couponListView = null;
	}
}
