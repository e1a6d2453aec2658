/*
 * ButterKnife binder for ChildViewViewHolder that finds image, title and subtitle by id and casts
 * each one to its field type; unbind nulls all three references.
 */
package com.evlalin.steden.ui.adapter.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cityinformation.grancanaria.android.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class ChildViewViewHolder$$ViewBinder<T extends ChildViewViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // These are optional lookups, so a layout lacking an id leaves that field null instead of
    // failing the bind.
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
