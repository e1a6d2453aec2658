// Stand-in for com.google.android.gms.maps.model.Marker (Google Play services maps, not served by any registry).
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.Collection;

/**
 * A marker on the map. It lives in its map's marker list until removed; a change redraws the map.
 */
public final class Marker {
    private final Collection<Marker> owner;
    private final View surface;
    private LatLng position;
    private final String title;
    private final String snippet;
    private BitmapDescriptor icon;

    /** Stand-in only: made by the map's addMarker, which passes its marker list and its view. */
    public Marker(MarkerOptions options, Collection<Marker> owner, View surface) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("no position set");
        }
        this.owner = owner;
        this.surface = surface;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        // Keeps no draggable flag from the options, unlike the real marker's isDraggable.
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        surface.postInvalidate();
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        surface.postInvalidate();
    }

    /** Stand-in only: the map view draws and hit-tests this image (null: the plain pin). */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void remove() {
        owner.remove(this);
        surface.postInvalidate();
    }
}
