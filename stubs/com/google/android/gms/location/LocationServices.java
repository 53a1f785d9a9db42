// Stand-in for Google Play services location (com.google.android.gms.location.LocationServices): the settings check
// answers from android.location.LocationManager. A high-accuracy request needs the GPS provider on, any other request
// the GPS or network provider; when unmet, the resolution opens the system location settings; a device without the
// needed provider gets SETTINGS_CHANGE_UNAVAILABLE.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import java.util.List;

public final class LocationServices {
    public static final Api<Void> API = new Api<>("LocationServices.API");

    public static final SettingsApi SettingsApi = (client, request) -> {
        Context context = client.getContext();
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = lm.getAllProviders();
        boolean gpsOnly = false;
        for (LocationRequest r : request.requests) gpsOnly |= r.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY;
        boolean gps = providers.contains(LocationManager.GPS_PROVIDER);
        boolean network = !gpsOnly && providers.contains(LocationManager.NETWORK_PROVIDER);
        Status status;
        if (!gps && !network) {
            status = new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE, "SETTINGS_CHANGE_UNAVAILABLE");
        } else if ((gps && lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
                || (network && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            status = new Status(LocationSettingsStatusCodes.SUCCESS);
        } else {
            // The resolution opens the system settings screen, not the SDK's in-app dialog, so the
            // caller's activity result cannot be relied on to tell whether location was turned on.
            Intent settings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            status = new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "RESOLUTION_REQUIRED",
                    PendingIntent.getActivity(context, 0, settings, PendingIntent.FLAG_IMMUTABLE));
        }
        return new PendingResult<>(new LocationSettingsResult(status));
    };

    private LocationServices() {}
}
