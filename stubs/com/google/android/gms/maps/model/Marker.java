// Stand-in for Google Maps SDK (com.google.android.gms.maps.model.Marker): a marker kept by the stand-in GoogleMap.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    private LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private String snippet;
    private Object tag;
    private boolean flat;
    private boolean infoWindowShown;

    /** Made by GoogleMap.addMarker; owner is the map's marker list. */
    public Marker(MarkerOptions options, List<Marker> owner) {
        if (options.position == null) throw new IllegalArgumentException("Position must be specified");
        this.owner = owner;
        position = options.position;
        icon = options.icon;
        title = options.title;
        // The options' draggable flag is not copied, and this marker keeps no draggable state,
        // unlike the SDK marker.
        snippet = options.snippet;
    }

    public LatLng getPosition() { return position; }

    public void setPosition(LatLng latLng) {
        if (latLng == null) throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        position = latLng;
    }

    public void setIcon(BitmapDescriptor icon) { this.icon = icon; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getSnippet() { return snippet; }

    public Object getTag() { return tag; }

    public void setTag(Object tag) { this.tag = tag; }

    public boolean isFlat() { return flat; }

    public void setFlat(boolean flat) { this.flat = flat; }

    /** Shows this marker's info window and hides any other one, as the map shows one at a time. */
    public void showInfoWindow() {
        if (!owner.contains(this)) return;
        for (Marker m : owner) m.infoWindowShown = false;
        infoWindowShown = true;
    }

    public void hideInfoWindow() { infoWindowShown = false; }

    public boolean isInfoWindowShown() { return infoWindowShown; }

    public void remove() {
        infoWindowShown = false;
        owner.remove(this);
    }
}
