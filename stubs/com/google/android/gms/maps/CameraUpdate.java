// Stand-in for Google Maps SDK (com.google.android.gms.maps.CameraUpdate): a camera move, applied by the stand-in GoogleMap.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Move {
        /** The new camera from the current one; width and height are the map's size in px. */
        CameraPosition apply(CameraPosition current, int width, int height, float density);
    }

    final Move move;

    CameraUpdate(Move move) { this.move = move; }
}
