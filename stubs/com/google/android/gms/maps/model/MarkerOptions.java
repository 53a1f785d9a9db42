// Stand-in for Google Maps SDK (com.google.android.gms.maps.model.MarkerOptions).
package com.google.android.gms.maps.model;

/**
 * Unlike the SDK's MarkerOptions, there are no getters and no anchor, alpha or rotation.
 */
public final class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;
    String title;
    String snippet;
    boolean draggable;

    public MarkerOptions position(LatLng latLng) {
        if (latLng == null) throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        position = latLng;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) { this.icon = icon; return this; }

    public MarkerOptions title(String title) { this.title = title; return this; }

    public MarkerOptions snippet(String snippet) { this.snippet = snippet; return this; }

    public MarkerOptions draggable(boolean draggable) { this.draggable = draggable; return this; }
}
