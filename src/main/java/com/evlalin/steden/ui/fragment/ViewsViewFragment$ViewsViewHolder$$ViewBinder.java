/*
 * Binds the row holder's image, title and subtitle by optional lookup, so a row layout that lacks
 * one of these ids leaves that field null instead of failing; unbind sets all three back to null.
 */
package com.evlalin.steden.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.cityinformation.grancanaria.android.R;

public class ViewsViewFragment$ViewsViewHolder$$ViewBinder<T extends com.evlalin.steden.ui.fragment.ViewsViewFragment.ViewsViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The null description marks the lookup as optional, which matches the @Nullable on the
    // holder's fields.
    view = finder.findOptionalView(source, R.id.image, null);
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findOptionalView(source, R.id.title, null);
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findOptionalView(source, R.id.subtitle, null);
    target.subtitle = finder.castView(view, R.id.subtitle, "field 'subtitle'");
  }

  @Override public void unbind(T target) {
    target.image = null;
    target.title = null;
    target.subtitle = null;
  }
}
