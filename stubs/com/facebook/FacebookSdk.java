// Stand-in for the Facebook SDK (com.facebook.FacebookSdk). The real SDK starts itself from a manifest provider with a
// Facebook app id and then talks to Facebook's servers; this one only hands out the application context.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {}

    /**
     * Needs no initialization, unlike the real SDK, which throws
     * FacebookSdkNotInitializedException until it is initialized.
     */
    public static Context getApplicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("The SDK has not been initialized", e);
        }
    }
}
