// Stand-in for Google Places SDK (com.google.android.libraries.places.api.Places): keeps the API key; the stand-in
// search looks places up with android.location.Geocoder instead of the Places server.
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {
    private static String apiKey;

    private Places() {}

    public static synchronized void initialize(Context context, String apiKey) {
        if (context == null) throw new NullPointerException("Context must not be null.");
        if (apiKey == null || apiKey.isEmpty()) throw new IllegalArgumentException("API Key must not be null or empty.");
        Places.apiKey = apiKey;
    }

    public static synchronized boolean isInitialized() { return apiKey != null; }
}
