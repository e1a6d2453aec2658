/*
 * Binds the fragment's title, subtitle and three button fields to views found by id in the
 * inflated layout, and nulls them again on unbind. Both steps first run the base fragment binder,
 * so inherited fields are handled as well.
 */
package com.evlalin.steden.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cityinformation.grancanaria.android.R;

public class VacatureDetailFragment$$ViewBinder<T extends VacatureDetailFragment> extends BaseFragment$$ViewBinder<T> {
  /**
   * findRequiredView throws if an id is absent from source, using the quoted field name in the
   * message, and castView casts the found view to the field's declared type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.subtitle, "field 'subtitle'");
    target.subtitle = finder.castView(view, R.id.subtitle, "field 'subtitle'");
    view = finder.findRequiredView(source, R.id.btnContactpersoon, "field 'btnContactpersoon'");
    target.btnContactpersoon = finder.castView(view, R.id.btnContactpersoon, "field 'btnContactpersoon'");
    view = finder.findRequiredView(source, R.id.btnShare, "field 'btnShare'");
    target.btnShare = finder.castView(view, R.id.btnShare, "field 'btnShare'");
    view = finder.findRequiredView(source, R.id.btnSolliciteren, "field 'btnSolliciteren'");
    target.btnSolliciteren = finder.castView(view, R.id.btnSolliciteren, "field 'btnSolliciteren'");
  }

  /**
   * Clears the same five fields so the fragment holds no views after its view is destroyed.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

    target.title = null;
    target.subtitle = null;
    target.btnContactpersoon = null;
    target.btnShare = null;
    target.btnSolliciteren = null;
  }
}
