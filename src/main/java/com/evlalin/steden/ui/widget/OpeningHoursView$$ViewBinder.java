/*
 * Binds the day and time TextViews of an OpeningHoursView by resource id, matching its @Bind
 * fields. findRequiredView fails when either id is missing from the inflated row, and unbind sets
 * both fields back to null.
 */
package com.evlalin.steden.ui.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cityinformation.grancanaria.android.R;

public class OpeningHoursView$$ViewBinder<T extends com.evlalin.steden.ui.widget.OpeningHoursView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.day, "field 'day'");
    target.day = finder.castView(view, R.id.day, "field 'day'");
    view = finder.findRequiredView(source, R.id.time, "field 'time'");
    target.time = finder.castView(view, R.id.time, "field 'time'");
  }

  @Override public void unbind(T target) {
    target.day = null;
    target.time = null;
  }
}
