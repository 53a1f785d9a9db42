// Stand-in for Google Maps SDK (com.google.android.gms.maps.model.CameraPosition): where the map camera points.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    /**
     * No tilt or bearing here, unlike the SDK.
     */
    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
