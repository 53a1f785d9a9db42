// Stand-in for Google Maps SDK (com.google.android.gms.maps.model.Circle): a circle kept by the stand-in GoogleMap.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final List<Circle> owner;
    private LatLng center;
    private double radius;

    /** Made by GoogleMap.addCircle; owner is the map's circle list. */
    public Circle(CircleOptions options, List<Circle> owner) {
        if (options.center == null) throw new IllegalArgumentException("center must not be null.");
        this.owner = owner;
        center = options.center;
        setRadius(options.radius);
    }

    public LatLng getCenter() { return center; }

    public void setCenter(LatLng center) {
        if (center == null) throw new NullPointerException("center must not be null.");
        this.center = center;
    }

    public double getRadius() { return radius; }

    public void setRadius(double radius) {
        if (radius < 0) throw new IllegalArgumentException("radius must be non-negative");
        this.radius = radius;
    }

    public void remove() { owner.remove(this); }
}
