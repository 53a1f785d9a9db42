// Stand-in for Google Maps SDK (com.google.android.gms.maps.MapsInitializer): the stand-in map needs no set-up.
package com.google.android.gms.maps;

import android.content.Context;
import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {
    private MapsInitializer() {}

    public static synchronized int initialize(Context context) {
        if (context == null) throw new NullPointerException("Context is null");
        // Always SUCCESS here, unlike the SDK, which can return an error code when Play services
        // is unavailable.
        return ConnectionResult.SUCCESS;
    }
}
