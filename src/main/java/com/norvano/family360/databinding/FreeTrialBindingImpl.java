/*
 * Concrete binding for activity_start_limited_trial. mapBindings fills a nine-slot array from the
 * root, and the private constructor casts slots 1 to 8 into the base-class fields. The root
 * ScrollView in slot 0 is kept only in a private field. With nothing bound, the only state is a
 * dirty flag under the instance lock: invalidateAll sets it and requests a rebind, and
 * executeBindings resets it.
 */
package com.norvano.family360.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.norvano.family360.R;

public class FreeTrialBindingImpl extends FreeTrialBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Maps eight view ids to slots 1 to 8. For example, R.id.getPremium maps to 4, which the
        // constructor casts to CustomMediumButton for getPremium.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.dismiss, 1);
        sViewsWithIds.put(R.id.heading, 2);
        sViewsWithIds.put(R.id.subText, 3);
        sViewsWithIds.put(R.id.getPremium, 4);
        sViewsWithIds.put(R.id.later, 5);
        sViewsWithIds.put(R.id.already_paid_help, 6);
        sViewsWithIds.put(R.id.already_paid, 7);
        sViewsWithIds.put(R.id.contact_support, 8);
    }
    // views
    @NonNull
    private final android.widget.ScrollView scrollView;

    public FreeTrialBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots: eight from the table plus slot 0 for the root.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    /**
     * The root, bindings[0], is not passed to super. It is cast to ScrollView and stored
     * privately, so the layout root must be a ScrollView or construction throws
     * ClassCastException.
     */
    private FreeTrialBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.norvano.family360.customfonts.CustomLightTextView) bindings[7]
            , (com.norvano.family360.customfonts.CustomLightTextView) bindings[6]
            , (com.norvano.family360.customfonts.CustomLightTextView) bindings[8]
            , (android.widget.ImageView) bindings[1]
            , (com.norvano.family360.customfonts.CustomMediumButton) bindings[4]
            , (com.norvano.family360.customfonts.CustomBoldTextView) bindings[2]
            , (com.norvano.family360.customfonts.CustomLightTextView) bindings[5]
            , (com.norvano.family360.customfonts.CustomRegularTextView) bindings[3]
            );
        // bind to the root
        this.scrollView = (android.widget.ScrollView)bindings[0];
        this.scrollView.setTag(null);
        // Records this binding on the root, so later lookups from that view reuse it.
        setRootTag(root);
        // The flag stays pending until executeBindings() clears it.
        invalidateAll();
    }

    /**
     * The initializer sets every bit, so this is true from construction until the first reset.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        // Shares the lock with executeBindings and hasPendingBindings, so the set and the reset
        // cannot interleave.
        synchronized(this) {
            mDirtyFlags = 1;
        }
        // requestRebind only schedules executeBindings, so the flag is set beforehand to show the
        // pending work.
        requestRebind();
    }

    /**
     * Nothing is observed, since the local field count is 0, so this never asks for a rebind.
     */
    @Override
    protected boolean onFieldChange(int index, Object bindable, int fieldId)
            {
        return false;
    }

    /**
     * Keeps nothing and returns true for any id; there are no variables to hold.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        return true;
    }

    // no bound expressions; only clears the dirty flags
    @Override
    protected void executeBindings()
            {
        // The reset uses invalidateAll's lock, so an invalidate during a rebind is not lost.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
