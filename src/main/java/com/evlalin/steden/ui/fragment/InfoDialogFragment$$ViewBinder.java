/*
 * Binds an InfoDialogFragment's text view, video frame and close button by id, and sends close
 * taps to closeButtonClicked through a debounced listener; unbind clears the three fields.
 */
package com.evlalin.steden.ui.fragment;

import android.view.View;

import com.cityinformation.grancanaria.android.R;

// Generated code from Butter Knife. Do not modify!
public class InfoDialogFragment$$ViewBinder<T extends com.evlalin.steden.ui.fragment.InfoDialogFragment> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text, "field 'text'");
    target.text = finder.castView(view, R.id.text, "field 'text'");
    view = finder.findRequiredView(source, R.id.info_dialog_youtube_video, "field 'youtubeVideoFrame'");
    target.youtubeVideoFrame = finder.castView(view, R.id.info_dialog_youtube_video, "field 'youtubeVideoFrame'");
    // The close handler takes no View, so the listener drops the clicked view it receives.
    view = finder.findRequiredView(source, R.id.close_button, "field 'closeButton' and method 'closeButtonClicked'");
    target.closeButton = finder.castView(view, R.id.close_button, "field 'closeButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.closeButtonClicked();
        }
      });
  }

  /**
   * No parent binder runs here, since the dialog extends DialogFragment rather than BaseFragment.
   */
  @Override public void unbind(T target) {
    target.text = null;
    target.youtubeVideoFrame = null;
    target.closeButton = null;
  }
}
