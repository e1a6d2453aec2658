/*
 * Binds the info screen's text and action views by id after the base class binds its own, and
 * clears both on unbind; the action view's click handling is set in InfoFragment itself.
 */
package com.evlalin.steden.ui.fragment;

import android.view.View;

import com.cityinformation.grancanaria.android.R;

// Generated code from Butter Knife. Do not modify!
public class InfoFragment$$ViewBinder<T extends com.evlalin.steden.ui.fragment.InfoFragment> extends com.evlalin.steden.ui.fragment.BaseFragment$$ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.txtInfo, "field 'txtInfo'");
    target.txtInfo = finder.castView(view, R.id.txtInfo, "field 'txtInfo'");
    view = finder.findRequiredView(source, R.id.btnInfoAction, "field 'btnInfoAction'");
    target.btnInfoAction = finder.castView(view, R.id.btnInfoAction, "field 'btnInfoAction'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.txtInfo = null;
    target.btnInfoAction = null;
  }
}
