/*
 * Puts the shared regular typeface on a text view from all three constructors, whichever one the
 * caller or inflater uses.
 */
package com.norvano.family360.customfonts;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view for light text; it uses the regular face.
 */
public class CustomLightTextView extends AppCompatTextView {
    public CustomLightTextView(Context context) {
        super(context);
        Fonts.apply(this, Fonts.REGULAR);
    }

    public CustomLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Setting the face after super overrides a typeface or fontFamily given in the layout.
        Fonts.apply(this, Fonts.REGULAR);
    }

    public CustomLightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Fonts.apply(this, Fonts.REGULAR);
    }
}
