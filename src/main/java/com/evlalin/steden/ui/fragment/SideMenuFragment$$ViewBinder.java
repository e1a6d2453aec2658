/*
 * Binds the side menu fragment's progress bar and list view from an inflated view. bind first lets
 * the parent binder fill the inherited fields, then finds each required view by id, casts it to
 * the field's type and stores it on the target. unbind runs the parent first and then clears both
 * fields.
 */
package com.evlalin.steden.ui.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.google.android.gms.R;

public class SideMenuFragment$$ViewBinder<T extends SideMenuFragment> extends BaseFragment$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.loading_indicator, "field 'loadingIndicator'");
    target.loadingIndicator = finder.castView(view, R.id.loading_indicator, "field 'loadingIndicator'");
    view = finder.findRequiredView(source, com.cityinformation.grancanaria.android.R.id.list, "field 'list'");
    target.list = finder.castView(view, com.cityinformation.grancanaria.android.R.id.list, "field 'list'");
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);

    // Nulling these fields is what the fragment's posted main-thread updates check for, so they
    // skip any work once the view is gone.
    target.loadingIndicator = null;
    target.list = null;
  }
}
