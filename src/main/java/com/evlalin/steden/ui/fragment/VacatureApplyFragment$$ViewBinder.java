/*
 * Binds the two required Button fields of VacatureApplyFragment from the inflated view, after the
 * base binder has bound its own fields. findRequiredView looks up each id, and castView checks
 * that the view fits the field's Button type.
 */
package com.evlalin.steden.ui.fragment;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.cityinformation.grancanaria.android.R;

public class VacatureApplyFragment$$ViewBinder<T extends VacatureApplyFragment> extends BaseFragment$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.btnFileSelect, "field 'btnFileSelect'");
    target.btnFileSelect = finder.castView(view, R.id.btnFileSelect, "field 'btnFileSelect'");
    view = finder.findRequiredView(source, R.id.btnSolliciteren, "field 'btnSolliciteren'");
    target.btnSolliciteren = finder.castView(view, R.id.btnSolliciteren, "field 'btnSolliciteren'");
  }

  /**
   * Calls the parent first and then nulls both buttons, so the fragment keeps no references to
   * views once ButterKnife.unbind runs in onDestroyView.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

    target.btnFileSelect = null;
    target.btnSolliciteren = null;
  }
}
