/*
 * Gives a button the bold typeface in every constructor, so the face holds for buttons made in
 * code and buttons inflated from layouts.
 */
package com.norvano.family360.customfonts;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Button with medium-weight text; it uses the bold face.
 */
public class CustomMediumButton extends AppCompatButton {
    public CustomMediumButton(Context context) {
        super(context);
        Fonts.apply(this, Fonts.BOLD);
    }

    public CustomMediumButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        Fonts.apply(this, Fonts.BOLD);
    }

    public CustomMediumButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The three-argument form also sets the face after the default style attribute has been
        // applied.
        Fonts.apply(this, Fonts.BOLD);
    }
}
