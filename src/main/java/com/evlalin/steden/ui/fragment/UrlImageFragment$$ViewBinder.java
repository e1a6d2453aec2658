/*
 * Binds the image fragment's zoomable image view and progress bar from an inflated view. bind
 * first lets the parent binder fill the inherited fields, then finds each required view by id,
 * casts it and stores it on the target. unbind runs the parent first and then clears both fields.
 */
package com.evlalin.steden.ui.fragment;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.cityinformation.grancanaria.android.R;
import com.evlalin.steden.ui.widget.zoomable.ZoomableDraweeView;

public class UrlImageFragment$$ViewBinder<T extends UrlImageFragment> extends BaseFragment$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.image, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.loadingIndicator, "field 'loadingIndicator'");
    target.loadingIndicator = finder.castView(view, R.id.loadingIndicator, "field 'loadingIndicator'");
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);

    // Clearing both references lets the fragment drop its views once they are unbound.
    target.imageView = null;
    target.loadingIndicator = null;
  }
}
