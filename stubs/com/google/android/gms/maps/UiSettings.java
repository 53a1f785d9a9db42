// Stand-in for Google Maps SDK (com.google.android.gms.maps.UiSettings): the map's gesture and control switches.
package com.google.android.gms.maps;

public final class UiSettings {
    boolean gesturesEnabled = true;
    private boolean zoomControlsEnabled;

    UiSettings() {}

    public void setAllGesturesEnabled(boolean enabled) { gesturesEnabled = enabled; }

    public boolean isZoomControlsEnabled() { return zoomControlsEnabled; }

    /**
     * Only stored here, unlike the SDK, which shows zoom buttons on the map.
     */
    public void setZoomControlsEnabled(boolean enabled) { zoomControlsEnabled = enabled; }
}
