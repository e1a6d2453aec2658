/*
 * Binds the two info views of a BaseFragment from the given source into its fields, and sets both
 * back to null on unbind.
 */
package com.evlalin.steden.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cityinformation.grancanaria.android.R;

public class BaseFragment$$ViewBinder<T extends BaseFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Both ids go through findOptionalView, so a layout without one of them leaves that field null
    // instead of failing the bind.
    view = finder.findOptionalView(source, R.id.infotext, null);
    target.infoText = finder.castView(view, R.id.infotext, "field 'infoText'");
    view = finder.findOptionalView(source, R.id.infotext_overlay, null);
    target.infotextOverlay = finder.castView(view, R.id.infotext_overlay, "field 'infotextOverlay'");
  }

  @Override public void unbind(T target) {
    target.infoText = null;
    target.infotextOverlay = null;
  }
}
