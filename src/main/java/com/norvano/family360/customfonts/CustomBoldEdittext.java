/*
 * Gives an editable text field the bold typeface from every constructor, whether it is created in
 * code or inflated from a layout.
 */
package com.norvano.family360.customfonts;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Text field in the bold face.
 */
public class CustomBoldEdittext extends AppCompatEditText {
    public CustomBoldEdittext(Context context) {
        super(context);
        Fonts.apply(this, Fonts.BOLD);
    }

    public CustomBoldEdittext(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after super has applied the XML attributes, so it replaces any typeface they set.
        Fonts.apply(this, Fonts.BOLD);
    }

    public CustomBoldEdittext(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Fonts.apply(this, Fonts.BOLD);
    }
}
