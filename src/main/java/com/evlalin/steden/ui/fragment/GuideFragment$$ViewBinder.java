/*
 * Wires the guide screen's views into a GuideFragment after the base class has bound its own. It
 * looks up the pager, action button, close button and page indicator by id, and routes taps on the
 * two buttons to the fragment's handlers. unbind clears the same four fields.
 */
package com.evlalin.steden.ui.fragment;

import android.view.View;

import com.cityinformation.grancanaria.android.R;

// Generated code from Butter Knife. Do not modify!
public class GuideFragment$$ViewBinder<T extends com.evlalin.steden.ui.fragment.GuideFragment> extends com.evlalin.steden.ui.fragment.BaseFragment$$ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    // The parent binder runs first, so fields declared in BaseFragment are set before the
    // guide-specific ones.
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.pager, "field 'pager'");
    target.pager = finder.castView(view, R.id.pager, "field 'pager'");
    view = finder.findRequiredView(source, R.id.action, "field 'action' and method 'onActionClicked'");
    target.action = finder.castView(view, R.id.action, "field 'action'");
    // Taps are debounced, so quick repeated presses are collapsed rather than each advancing the
    // pager or closing the guide again.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onActionClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.close_button, "field 'closeButton' and method 'onCloseClicked'");
    target.closeButton = finder.castView(view, R.id.close_button, "field 'closeButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onCloseClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.pager_indicator, "field 'pagerIndicator'");
    target.pagerIndicator = finder.castView(view, R.id.pager_indicator, "field 'pagerIndicator'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.pager = null;
    target.action = null;
    target.closeButton = null;
    target.pagerIndicator = null;
  }
}
