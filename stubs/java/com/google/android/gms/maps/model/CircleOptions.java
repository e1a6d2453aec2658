// Stand-in for com.google.android.gms.maps.model.CircleOptions (Google Play services maps, not served by any registry).
package com.google.android.gms.maps.model;

import android.graphics.Color;

/**
 * A circle on the map: its centre, radius in metres and outline colour.
 */
public final class CircleOptions {
    private LatLng center;
    private double radius;
    private int strokeColor = Color.BLACK;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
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
}
