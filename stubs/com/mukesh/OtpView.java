// Stand-in for OtpView (com.mukesh.OtpView): a plain EditText that takes at most itemCount characters (attr itemCount
// when the app declares it, else 4) and reports the code once that many are typed.
package com.mukesh;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatEditText;

public class OtpView extends AppCompatEditText {
    private final int itemCount;
    private OnOtpCompletionListener listener;

    public OtpView(Context context) { this(context, null); }

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int count = 4;
        int attr = context.getResources().getIdentifier("itemCount", "attr", context.getPackageName());
        if (attr != 0 && attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[] {attr});
            count = a.getInt(0, count);
            a.recycle();
        }
        itemCount = count;
        setFilters(new InputFilter[] {new InputFilter.LengthFilter(itemCount)});
    }

    public void setOtpCompletionListener(OnOtpCompletionListener listener) { this.listener = listener; }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (listener != null && text.length() == itemCount) listener.onOtpCompleted(text.toString());
    }
}
