/*
 * Applies the bold typeface in each constructor of a text view, using the same cached face as the
 * other bold views.
 */
package com.norvano.family360.customfonts;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view for medium-weight text; it uses the bold face.
 */
public class CustomMediumTextView extends AppCompatTextView {
    public CustomMediumTextView(Context context) {
        super(context);
        Fonts.apply(this, Fonts.BOLD);
    }

    public CustomMediumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated views arrive here, and the face is set after super, so layout typeface
        // attributes do not survive.
        Fonts.apply(this, Fonts.BOLD);
    }

    public CustomMediumTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Fonts.apply(this, Fonts.BOLD);
    }
}
