/*
 * Keeps one boolean in a private SharedPreferences file. It defaults to true, so a fresh install
 * reports a first launch until setFirstTimeLaunch(false) is written.
 */
package com.norvano.family360.other.SliderIntro;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the first-launch flag for the intro slides. It is true until the intro clears it.
 */
public class PreferenceManager {
    private static final String PREFS = "introSlider";
    private static final String FIRST_TIME_LAUNCH = "isFirstTimeLaunch";

    private final SharedPreferences prefs;

    public PreferenceManager(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isFirstTimeLaunch() {
        return prefs.getBoolean(FIRST_TIME_LAUNCH, true);
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        // apply writes to disk in the background, but a read made right afterwards through the
        // same preferences already sees the new value.
        prefs.edit().putBoolean(FIRST_TIME_LAUNCH, isFirstTime).apply();
    }
}
