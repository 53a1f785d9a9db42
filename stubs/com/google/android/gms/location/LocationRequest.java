// Stand-in for Google Play services location (com.google.android.gms.location.LocationRequest).
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    private int priority = 102; // PRIORITY_BALANCED_POWER_ACCURACY, the SDK's default
    private long interval = 3600000L;
    private long fastestInterval = 600000L;

    public static LocationRequest create() { return new LocationRequest(); }

    public int getPriority() { return priority; }

    /**
     * Returns nothing here, unlike the SDK, whose setter returns the request for chaining.
     */
    public void setPriority(int priority) { this.priority = priority; }

    public long getInterval() { return interval; }

    public void setInterval(long millis) { interval = millis; }

    public long getFastestInterval() { return fastestInterval; }

    public void setFastestInterval(long millis) { fastestInterval = millis; }
}
