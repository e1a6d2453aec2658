package com.evlalin.steden.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cityinformation.grancanaria.android.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.maps.MapView;
import com.evlalin.steden.ui.widget.VerticalCouponListView;

public class VenueDetailFragment$$ViewBinder<T extends com.evlalin.steden.ui.fragment.VenueDetailFragment> extends com.evlalin.steden.ui.fragment.BaseFragment$$ViewBinder<T> {
  
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);
    
    View view;
    // findRequiredView fails with the given field name if the layout lacks the id, so every one of
    // these views must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.scrollview, "field 'scrollview'");
    target.scrollview = (ScrollView) finder.castView(view, R.id.scrollview, "field 'scrollview'");
    view = finder.findRequiredView(source, R.id.media_pager, "field 'mediaPager'");
    target.mediaPager = (RelativeLayout) finder.castView(view, R.id.media_pager, "field 'mediaPager'");
    view = finder.findRequiredView(source, R.id.backImage, "field 'backImage'");
    target.backImage = (SimpleDraweeView) finder.castView(view, R.id.backImage, "field 'backImage'");
    view = finder.findRequiredView(source, R.id.parking_title, "field 'parkingTitle'");
    target.parkingTitle = (TextView) finder.castView(view, R.id.parking_title, "field 'parkingTitle'");
    view = finder.findRequiredView(source, R.id.location, "field 'location'");
    target.location = (TextView) finder.castView(view, R.id.location, "field 'location'");
    view = finder.findRequiredView(source, R.id.description, "field 'description'");
    target.description = (TextView) finder.castView(view, R.id.description, "field 'description'");
    view = finder.findRequiredView(source, R.id.parking_indicator, "field 'parkingIndicator'");
    target.parkingIndicator = (TextView) finder.castView(view, R.id.parking_indicator, "field 'parkingIndicator'");
    view = finder.findRequiredView(source, R.id.parking_indicator_no_image, "field 'parkingIndicatorNoImage'");
    target.parkingIndicatorNoImage = (TextView) finder.castView(view, R.id.parking_indicator_no_image, "field 'parkingIndicatorNoImage'");
    view = finder.findRequiredView(source, R.id.opening_hours_header, "field 'openingHoursHeader'");
    target.openingHoursHeader = (TextView) finder.castView(view, R.id.opening_hours_header, "field 'openingHoursHeader'");
    view = finder.findRequiredView(source, R.id.opening_hours_holder, "field 'openingHoursHolder'");
    target.openingHoursHolder = (LinearLayout) finder.castView(view, R.id.opening_hours_holder, "field 'openingHoursHolder'");
    view = finder.findRequiredView(source, R.id.llStars, "field 'stars'");
    target.stars = (LinearLayout) finder.castView(view, R.id.llStars, "field 'stars'");
    view = finder.findRequiredView(source, R.id.llHeader, "field 'headerLayout'");
    target.headerLayout = (LinearLayout) finder.castView(view, R.id.llHeader, "field 'headerLayout'");
    view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
    target.icon = (SimpleDraweeView) finder.castView(view, R.id.icon, "field 'icon'");
    view = finder.findRequiredView(source, R.id.maps_view, "field 'mapView'");
    target.mapView = (MapView) finder.castView(view, R.id.maps_view, "field 'mapView'");
    view = finder.findRequiredView(source, R.id.top_coupon_holder, "field 'topCouponHolder'");
    target.topCouponHolder = (VerticalCouponListView) finder.castView(view, R.id.top_coupon_holder, "field 'topCouponHolder'");
    view = finder.findRequiredView(source, R.id.button_holder, "field 'buttonHolder'");
    target.buttonHolder = (LinearLayout) finder.castView(view, R.id.button_holder, "field 'buttonHolder'");
  }

  /**
   * After super.unbind, every bound view reference is cleared so the fragment no longer holds the
   * view hierarchy. Code that runs after unbind must not use these fields.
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
