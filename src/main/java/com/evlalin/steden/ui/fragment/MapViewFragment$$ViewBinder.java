/*
 * Copies the refresh layout and map view out of the inflated layout into the fragment's fields
 * after the base class has bound its own views. findRequiredView throws if either id is missing.
 * unbind clears both fields after the base class unbinds.
 */
package com.evlalin.steden.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.cityinformation.grancanaria.android.R;
import com.google.android.gms.maps.MapView;
import com.evlalin.steden.ui.widget.ManualSwipeRefreshLayout;

public class MapViewFragment$$ViewBinder<T extends MapViewFragment> extends BaseFragment$$ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.refresh_layout, "field 'refreshLayout'");
    target.refreshLayout = finder.castView(view, R.id.refresh_layout, "field 'refreshLayout'");
    view = finder.findRequiredView(source, R.id.mapview, "field 'mapView'");
    target.mapView = finder.castView(view, R.id.mapview, "field 'mapView'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);
    target.refreshLayout = null;
    target.mapView = null;
  }
}
