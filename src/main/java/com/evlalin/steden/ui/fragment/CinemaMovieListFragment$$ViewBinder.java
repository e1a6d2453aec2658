/*
 * Binds the single ListView of a CinemaMovieListFragment by resource id and fails if the layout
 * lacks it. unbind clears that field so the old view can be released.
 */
package com.evlalin.steden.ui.fragment;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.cityinformation.grancanaria.android.R;

public class CinemaMovieListFragment$$ViewBinder<T extends CinemaMovieListFragment> implements ViewBinder<T> {
  @Override
  public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.movieList, "field 'movieList'");
    target.movieList = finder.castView(view, R.id.movieList, "field 'movieList'");
  }

  @Override
  public void unbind(T target) {
    target.movieList = null;
  }
}
