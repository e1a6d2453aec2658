/*
 * Binds five views of a CinemaDetailFragment by id into its fields, each through findRequiredView.
 * Unbind nulls all five, and the fragment calls it from onDestroyView.
 */
package com.evlalin.steden.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cityinformation.grancanaria.android.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.maps.MapView;

public class CinemaDetailFragment$$ViewBinder<T extends CinemaDetailFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is missing and names the field in the message, so a
    // layout lacking any of these views fails at bind time.
    view = finder.findRequiredView(source, R.id.banner, "field 'banner'");
    target.banner = finder.castView(view, R.id.banner, "field 'banner'");
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.location, "field 'location'");
    target.location = finder.castView(view, R.id.location, "field 'location'");
    view = finder.findRequiredView(source, R.id.maps_view, "field 'mapView'");
    target.mapView = finder.castView(view, R.id.maps_view, "field 'mapView'");
    view = finder.findRequiredView(source, R.id.button_holder, "field 'buttonHolder'");
    target.buttonHolder = finder.castView(view, R.id.button_holder, "field 'buttonHolder'");
  }

  /**
   * After this, the fragment's map lifecycle forwards see a null mapView and skip it.
   */
  @Override public void unbind(T target) {
    target.banner = null;
    target.name = null;
    target.location = null;
    target.mapView = null;
    target.buttonHolder = null;
  }
}
