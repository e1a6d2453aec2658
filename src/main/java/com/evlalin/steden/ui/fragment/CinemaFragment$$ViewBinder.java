/*
 * Wires the cinema screen's views into a CinemaFragment. bind lets the parent binder set the
 * inherited fields, then looks up eight views by resource id and assigns each one to its field.
 * unbind clears the same eight fields after the parent clears its own. findRequiredView fails for
 * an id the layout lacks, and castView converts each view to its field's type, so a layout missing
 * any of these ids cannot be bound.
 */
package com.evlalin.steden.ui.fragment;

import android.view.View;

import butterknife.ButterKnife.Finder;

import com.cityinformation.grancanaria.android.R;

public class CinemaFragment$$ViewBinder<T extends com.evlalin.steden.ui.fragment.CinemaFragment> extends com.evlalin.steden.ui.fragment.BaseFragment$$ViewBinder<T> {
  @Override
  public void bind(Finder finder, T target, Object source) {
    // Parent fields are bound before this subclass's fields.
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.content, "field 'content'");
    target.content = finder.castView(view, R.id.content, "field 'content'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.subtitle, "field 'subtitle'");
    target.subtitle = finder.castView(view, R.id.subtitle, "field 'subtitle'");
    view = finder.findRequiredView(source, R.id.cinema_icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.cinema_icon, "field 'icon'");
    view = finder.findRequiredView(source, R.id.viewpager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.viewpager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.background, "field 'background'");
    target.background = finder.castView(view, R.id.background, "field 'background'");
    view = finder.findRequiredView(source, R.id.pager_indicator, "field 'pagerIndicator'");
    target.pagerIndicator = finder.castView(view, R.id.pager_indicator, "field 'pagerIndicator'");
    view = finder.findRequiredView(source, R.id.refresh_layout, "field 'refreshLayout'");
    target.refreshLayout = finder.castView(view, R.id.refresh_layout, "field 'refreshLayout'");
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);

    // Clearing these references lets the destroyed view hierarchy be released while the fragment
    // object itself stays alive.
    target.content = null;
    target.title = null;
    target.subtitle = null;
    target.icon = null;
    target.viewPager = null;
    target.background = null;
    target.pagerIndicator = null;
    target.refreshLayout = null;
  }
}
