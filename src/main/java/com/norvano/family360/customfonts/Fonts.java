/*
 * Caches typefaces by asset path so each font file is read from assets at most once per process,
 * then sets the cached face on the given text view.
 */
package com.norvano.family360.customfonts;

import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * The two faces the custom views use, read once each from assets/fonts and shared.
 */
final class Fonts {
    static final String REGULAR = "fonts/sofia_regular.otf";
    static final String BOLD = "fonts/sofia_bold.otf";

    private static final Map<String, Typeface> faces = new HashMap<>();

    private Fonts() {}

    static void apply(TextView view, String file) {
        Typeface face = faces.get(file);
        if (face == null) {
            // A missing asset makes createFromAsset throw, and nothing is cached in that case.
            face = Typeface.createFromAsset(view.getContext().getAssets(), file);
            faces.put(file, face);
        }
        view.setTypeface(face);
    }
}
