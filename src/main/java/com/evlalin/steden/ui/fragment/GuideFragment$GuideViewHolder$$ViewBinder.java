/*
 * Fills a GuideViewHolder's six view fields from the inflated page layout and clears them again on
 * unbind; it has no parent binder and sets no listeners, so each page only displays content.
 */
package com.evlalin.steden.ui.fragment;

import android.view.View;

import com.cityinformation.grancanaria.android.R;

// Generated code from Butter Knife. Do not modify!
public class GuideFragment$GuideViewHolder$$ViewBinder<T extends com.evlalin.steden.ui.fragment.GuideFragment.GuideViewHolder> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup throws if the id is absent, so listitem_guide must contain all six views,
    // including the three image slots even when a page shows none of them.
    view = finder.findRequiredView(source, R.id.background, "field 'background'");
    target.background = finder.castView(view, R.id.background, "field 'background'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.text, "field 'text'");
    target.text = finder.castView(view, R.id.text, "field 'text'");
    view = finder.findRequiredView(source, R.id.image_top, "field 'imageTop'");
    target.imageTop = finder.castView(view, R.id.image_top, "field 'imageTop'");
    view = finder.findRequiredView(source, R.id.image_center, "field 'imageCenter'");
    target.imageCenter = finder.castView(view, R.id.image_center, "field 'imageCenter'");
    view = finder.findRequiredView(source, R.id.image_bottom, "field 'imageBottom'");
    target.imageBottom = finder.castView(view, R.id.image_bottom, "field 'imageBottom'");
  }

  @Override public void unbind(T target) {
    target.background = null;
    target.title = null;
    target.text = null;
    target.imageTop = null;
    target.imageCenter = null;
    target.imageBottom = null;
  }
}
