/*
 * Binds P2000DetailFragment's title, description and map view from its layout by id for
 * ButterKnife, after the base fields. unbind clears the three fields again so the fragment keeps
 * no reference to the old views.
 */
package com.evlalin.steden.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.cityinformation.grancanaria.android.R;

public class P2000DetailFragment$$ViewBinder<T extends P2000DetailFragment> extends BaseFragment$$ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        super.bind(finder, target, source);

        View view;
        // Each lookup is required: a missing id ends binding with an error that names the quoted
        // field.
        view = finder.findRequiredView(source, R.id.title, "field 'title'");
        target.title = finder.castView(view, R.id.title, "field 'title'");
        view = finder.findRequiredView(source, R.id.description, "field 'description'");
        target.description = finder.castView(view, R.id.description, "field 'description'");
        view = finder.findRequiredView(source, R.id.maps_view, "field 'mapView'");
        target.mapView = finder.castView(view, R.id.maps_view, "field 'mapView'");
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);

        target.title = null;
        target.description = null;
        target.mapView = null;
    }
}
