// Stand-in for SmartLocation (io.nlopez.smartlocation): the last location is the newest last-known fix of
// android.location.LocationManager's providers.
package io.nlopez.smartlocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class SmartLocation {
    private final Context context;

    private SmartLocation(Context context) { this.context = context; }

    public static SmartLocation with(Context context) { return new SmartLocation(context); }

    public LocationControl location() { return new LocationControl(context); }

    public static class LocationControl {
        private final Context context;

        LocationControl(Context context) { this.context = context; }

        /** Null without a fix, or without the location permission. */
        public Location getLastLocation() {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location newest = null;
            try {
                for (String provider : lm.getAllProviders()) {
                    Location l = lm.getLastKnownLocation(provider);
                    if (l != null && (newest == null || l.getTime() > newest.getTime())) newest = l;
                }
            } catch (SecurityException e) {
                return null;
            }
            return newest;
        }
    }
}
