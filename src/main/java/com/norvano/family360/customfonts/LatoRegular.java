/*
 * Applies the shared regular typeface in all three constructors of a text view, the same face the
 * other regular views use.
 */
package com.norvano.family360.customfonts;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view in the regular face.
 */
public class LatoRegular extends AppCompatTextView {
    public LatoRegular(Context context) {
        super(context);
        Fonts.apply(this, Fonts.REGULAR);
    }

    public LatoRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Called during layout inflation; the regular face replaces whatever typeface the
        // attributes set.
        Fonts.apply(this, Fonts.REGULAR);
    }

    public LatoRegular(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Fonts.apply(this, Fonts.REGULAR);
    }
}
