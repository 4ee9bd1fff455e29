/*
 * Stand-in for a circle on the AMap map: it keeps its options, centre and radius (nothing is drawn).
 */
package com.amap.api.maps.model;

public final class Circle {
    private final CircleOptions options;
    private LatLng center;
    private double radius;

    public Circle(CircleOptions options) {
        this.options = options;
        center = options.center;
        radius = options.radius;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }
}
