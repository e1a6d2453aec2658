/*
 * Connects VenueDetailFragment's view fields to the views of an inflated layout, and releases them
 * again. It is the binder ButterKnife uses when the fragment calls ButterKnife.bind. bind first
 * lets the BaseFragment binder fill the inherited fields. It then looks up each of sixteen ids in
 * source and assigns the cast view to the matching protected field. unbind mirrors this: it calls
 * the base unbind and nulls the same sixteen fields. Because the fields are written directly from
 * this class, they must stay visible to it in the fragment.
 */
package com.evlalin.steden.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.cityinformation.grancanaria.android.R;

public class VenueDetailFragment$$ViewBinder<T extends com.evlalin.steden.ui.fragment.VenueDetailFragment> extends com.evlalin.steden.ui.fragment.BaseFragment$$ViewBinder<T> {
  
  /**
   * finder decides how views are found in source, which here is the fragment's inflated root view.
   * Each findRequiredView and castView pair throws an exception naming the field if the id is
   * absent or the view has a different type. So a layout missing any of these ids cannot be bound
   * at all.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);
    
    View view;
    // The string argument only feeds the error message and names the Java field. That name differs
    // from the id for stars (llStars), headerLayout (llHeader) and mapView (maps_view).
    view = finder.findRequiredView(source, R.id.scrollview, "field 'scrollview'");
    target.scrollview = finder.castView(view, R.id.scrollview, "field 'scrollview'");
    view = finder.findRequiredView(source, R.id.media_pager, "field 'mediaPager'");
    target.mediaPager = finder.castView(view, R.id.media_pager, "field 'mediaPager'");
    view = finder.findRequiredView(source, R.id.backImage, "field 'backImage'");
    target.backImage = finder.castView(view, R.id.backImage, "field 'backImage'");
    view = finder.findRequiredView(source, R.id.parking_title, "field 'parkingTitle'");
    target.parkingTitle = finder.castView(view, R.id.parking_title, "field 'parkingTitle'");
    view = finder.findRequiredView(source, R.id.location, "field 'location'");
    target.location = finder.castView(view, R.id.location, "field 'location'");
    view = finder.findRequiredView(source, R.id.description, "field 'description'");
    target.description = finder.castView(view, R.id.description, "field 'description'");
    view = finder.findRequiredView(source, R.id.parking_indicator, "field 'parkingIndicator'");
    target.parkingIndicator = finder.castView(view, R.id.parking_indicator, "field 'parkingIndicator'");
    view = finder.findRequiredView(source, R.id.parking_indicator_no_image, "field 'parkingIndicatorNoImage'");
    target.parkingIndicatorNoImage = finder.castView(view, R.id.parking_indicator_no_image, "field 'parkingIndicatorNoImage'");
    view = finder.findRequiredView(source, R.id.opening_hours_header, "field 'openingHoursHeader'");
    target.openingHoursHeader = finder.castView(view, R.id.opening_hours_header, "field 'openingHoursHeader'");
    view = finder.findRequiredView(source, R.id.opening_hours_holder, "field 'openingHoursHolder'");
    target.openingHoursHolder = finder.castView(view, R.id.opening_hours_holder, "field 'openingHoursHolder'");
    view = finder.findRequiredView(source, R.id.llStars, "field 'stars'");
    target.stars = finder.castView(view, R.id.llStars, "field 'stars'");
    view = finder.findRequiredView(source, R.id.llHeader, "field 'headerLayout'");
    target.headerLayout = finder.castView(view, R.id.llHeader, "field 'headerLayout'");
    view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.icon, "field 'icon'");
    view = finder.findRequiredView(source, R.id.maps_view, "field 'mapView'");
    target.mapView = finder.castView(view, R.id.maps_view, "field 'mapView'");
    view = finder.findRequiredView(source, R.id.top_coupon_holder, "field 'topCouponHolder'");
    target.topCouponHolder = finder.castView(view, R.id.top_coupon_holder, "field 'topCouponHolder'");
    view = finder.findRequiredView(source, R.id.button_holder, "field 'buttonHolder'");
    target.buttonHolder = finder.castView(view, R.id.button_holder, "field 'buttonHolder'");
  }

  /**
   * Nulling the references lets the views be collected while the fragment object lives on.
   * Afterwards every bound field is null, so fragment code touching them must not run until bind
   * is called again.
   */
  @Override public void unbind(T target) {
    super.unbind(target);
    
    target.scrollview = null;
    target.mediaPager = null;
    target.backImage = null;
    target.parkingTitle = null;
    target.location = null;
    target.description = null;
    target.parkingIndicator = null;
    target.parkingIndicatorNoImage = null;
    target.openingHoursHeader = null;
    target.openingHoursHolder = null;
    target.stars = null;
    target.headerLayout = null;
    target.icon = null;
    target.mapView = null;
    target.topCouponHolder = null;
    target.buttonHolder = null;
  }
}
