// Stand-in for com.google.android.gms.maps.model.Circle (Google Play services maps, not served by any registry).
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.Collection;

/**
 * A circle on the map. It lives in its map's circle list until removed.
 */
public final class Circle {
    private final Collection<Circle> owner;
    private final View surface;
    private final LatLng center;
    private final double radius;
    private final int strokeColor;

    /** Stand-in only: made by the map's addCircle, which passes its circle list and its view. */
    public Circle(CircleOptions options, Collection<Circle> owner, View surface) {
        if (options.getCenter() == null) {
            throw new IllegalArgumentException("no center set");
        }
        this.owner = owner;
        this.surface = surface;
        this.center = options.getCenter();
        this.radius = options.getRadius();
        this.strokeColor = options.getStrokeColor();
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void remove() {
        owner.remove(this);
        surface.postInvalidate();
    }
}
