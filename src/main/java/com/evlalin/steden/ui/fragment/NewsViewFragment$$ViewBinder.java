/*
 * Wires NewsViewFragment's layout views into its fields for ButterKnife. bind first lets the base
 * binder fill its own fields, then looks up six views by id and casts each into the matching
 * fragment field. unbind clears the same fields after the base unbind. The quoted field names only
 * label the binding in ButterKnife's error when a view is missing or has the wrong type.
 */
package com.evlalin.steden.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.cityinformation.grancanaria.android.R;

public class NewsViewFragment$$ViewBinder<T extends NewsViewFragment> extends BaseFragment$$ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        super.bind(finder, target, source);

        View view;
        // findRequiredView fails with an error naming the field when the id is absent, so a layout
        // without this list cannot be bound silently.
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
    public void unbind(T target) {
        super.unbind(target);

        // Clearing every field lets the fragment drop its references to the destroyed view
        // hierarchy.
        target.dataListView = null;
        target.pullToRefreshView = null;
        target.tabLayout = null;
        target.pager = null;
        target.couponHolder = null;
        target.couponListView = null;
    }
}
