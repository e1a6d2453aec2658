/*
 * Fills a CityChooseAdapterViewHolder's view fields from a row's view tree and clears them again.
 * bind looks up each of eight ids with findOptionalView, which returns null instead of failing
 * when the inflated layout lacks that id, and then casts the result into the matching field.
 * unbind sets the same eight fields back to null. Because the lookups are optional, a field can
 * stay null, which is why bindHeaderControls checks searchInput and countrySpinner before using
 * them.
 */
package com.evlalin.steden.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.cityinformation.grancanaria.android.R;

/**
 * Automatically generated ViewBinder.
 */
public class CityChooseAdapter$CityChooseAdapterViewHolder$$ViewBinder<T extends com.evlalin.steden.ui.adapter.CityChooseAdapter.CityChooseAdapterViewHolder> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, final Object source) {

        View view;

        // Passing null as the description marks the view as optional, so a missing id yields a
        // null field rather than an exception.
        view = finder.findOptionalView(source, R.id.header, null);
        target.header = finder.castView(view, R.id.header, "field 'header'");

        view = finder.findOptionalView(source, R.id.title, null);
        target.titleView = finder.castView(view, R.id.title, "field 'titleView'");

        view = finder.findOptionalView(source, R.id.distance, null);
        target.distanceView = finder.castView(view, R.id.distance, "field 'distanceView'");

        view = finder.findOptionalView(source, R.id.icon, null);
        target.iconView = finder.castView(view, R.id.icon, "field 'iconView'");

        view = finder.findOptionalView(source, R.id.checkmark, null);
        target.checkmark = finder.castView(view, R.id.checkmark, "field 'checkmark'");

        view = finder.findOptionalView(source, R.id.search_input, null);
        target.searchInput = finder.castView(view, R.id.search_input, "field 'searchInput'");

        view = finder.findOptionalView(source, R.id.country_spinner, null);
        target.countrySpinner = finder.castView(view, R.id.country_spinner, "field 'countrySpinner'");

        view = finder.findOptionalView(source, R.id.content, null);
        target.content = finder.castView(view, R.id.content, "field 'content'");
    }

    @Override
    public void unbind(final T target) {
        // Clearing every field drops the holder's references to the row's views; any use of these
        // fields after unbind sees null.
        target.header = null;
        target.titleView = null;
        target.distanceView = null;
        target.iconView = null;
        target.checkmark = null;
        target.searchInput = null;
        target.countrySpinner = null;
        target.content = null;
    }
}
