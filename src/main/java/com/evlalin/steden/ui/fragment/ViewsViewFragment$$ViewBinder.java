/*
 * Looks up each view that the fragment's @Bind fields name by resource id in the inflated layout,
 * casts it to the field's type and assigns it, after the base fragment binder has bound its own
 * fields; unbind clears the same fields back to null so the fragment keeps no views once they are
 * released.
 */
package com.evlalin.steden.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.cityinformation.grancanaria.android.R;

public class ViewsViewFragment$$ViewBinder<T extends com.evlalin.steden.ui.fragment.ViewsViewFragment> extends com.evlalin.steden.ui.fragment.BaseFragment$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // A required lookup: if the layout lacks this id, ButterKnife fails with the quoted field
    // description in its message instead of leaving the field null.
    view = finder.findRequiredView(source, R.id.list, "field 'list'");
    target.list = finder.castView(view, R.id.list, "field 'list'");
    view = finder.findRequiredView(source, R.id.radio_holder, "field 'radioHolder'");
    target.radioHolder = finder.castView(view, R.id.radio_holder, "field 'radioHolder'");
    view = finder.findRequiredView(source, R.id.radio_waveform, "field 'waveformView'");
    target.waveformView = finder.castView(view, R.id.radio_waveform, "field 'waveformView'");
    view = finder.findRequiredView(source, R.id.btnPlayPause, "field 'playPause'");
    target.playPause = finder.castView(view, R.id.btnPlayPause, "field 'playPause'");
    view = finder.findRequiredView(source, R.id.radio_title, "field 'radioTitle'");
    target.radioTitle = finder.castView(view, R.id.radio_title, "field 'radioTitle'");
    view = finder.findRequiredView(source, R.id.loadingIndicator, "field 'loadingIndicator'");
    target.loadingIndicator = finder.castView(view, R.id.loadingIndicator, "field 'loadingIndicator'");
  }

  @Override public void unbind(T target) {
    // Base class fields are cleared as well, mirroring the order used in bind.
    super.unbind(target);

    target.list = null;
    target.radioHolder = null;
    target.waveformView = null;
    target.playPause = null;
    target.radioTitle = null;
    target.loadingIndicator = null;
  }
}
