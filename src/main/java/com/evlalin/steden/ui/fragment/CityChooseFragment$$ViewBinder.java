/*
 * Binds the city picker's list, background image and progress bar after the base binder has set
 * the inherited fields. unbind clears the same three fields so the destroyed layout can be
 * released. Each view is required, so a layout missing any of the ids fails when bound.
 */
package com.evlalin.steden.ui.fragment;

import android.view.View;

import butterknife.ButterKnife.Finder;

import com.cityinformation.grancanaria.android.R;

public class CityChooseFragment$$ViewBinder<T extends CityChooseFragment> extends BaseFragment$$ViewBinder<T> {
  @Override
  public void bind(Finder finder, T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'list'");
    target.list = finder.castView(view, R.id.list, "field 'list'");
    view = finder.findRequiredView(source, R.id.background, "field 'background'");
    target.background = finder.castView(view, R.id.background, "field 'background'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progress = finder.castView(view, R.id.progress, "field 'progress'");
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);

    target.list = null;
    target.background = null;
    target.progress = null;
  }
}
