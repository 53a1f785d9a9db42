/*
 * Concrete binding for activity_full_screen that finds the root and sixteen id-bearing views in
 * one mapBindings pass and hands them to the parent constructor. The layout declares no variables
 * or observed fields, so the rebind cycle tracks a single dirty bit. Construction and
 * invalidateAll set that bit and request a rebind, executeBindings clears it, and
 * hasPendingBindings reports whether it is still set. Every read and write of the flag happens
 * under the instance lock.
 */
package com.norvano.family360.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.norvano.family360.R;

public class FullScreenNotifBindingImpl extends FullScreenNotifBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the array that mapBindings fills; slot 0 is kept for
        // the root, so the ids take slots 1 to 16.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.settings, 1);
        sViewsWithIds.put(R.id.closeScreen, 2);
        sViewsWithIds.put(R.id.image, 3);
        sViewsWithIds.put(R.id.title, 4);
        sViewsWithIds.put(R.id.body, 5);
        sViewsWithIds.put(R.id.timestamp, 6);
        sViewsWithIds.put(R.id.tray, 7);
        sViewsWithIds.put(R.id.history, 8);
        sViewsWithIds.put(R.id.realtimeTracking, 9);
        sViewsWithIds.put(R.id.manage_alerts, 10);
        sViewsWithIds.put(R.id.distance_logo, 11);
        sViewsWithIds.put(R.id.distance_, 12);
        sViewsWithIds.put(R.id.navigate, 13);
        sViewsWithIds.put(R.id.view11, 14);
        sViewsWithIds.put(R.id.chat, 15);
        sViewsWithIds.put(R.id.bottom, 16);
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    public FullScreenNotifBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 17 is the array length: the root in slot 0 plus the 16 ids listed above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    private FullScreenNotifBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts pick slots from the table above; for example, id body was put at 5, so
        // bindings[5] becomes the first view argument.
        super(bindingComponent, root, 0
            , (com.norvano.family360.customfonts.CustomMediumTextView) bindings[5]
            , (com.norvano.family360.customfonts.CustomMediumTextView) bindings[16]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.ImageView) bindings[2]
            , (com.norvano.family360.customfonts.LatoRegular) bindings[12]
            , (com.norvano.family360.customfonts.LatoRegular) bindings[14]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.RelativeLayout) bindings[10]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.ImageView) bindings[1]
            , (com.norvano.family360.customfonts.CustomRegularTextView) bindings[6]
            , (com.norvano.family360.customfonts.CustomBoldTextView) bindings[4]
            , (android.widget.LinearLayout) bindings[7]
            );
        // Clears the plain tag the root carried during mapping; setRootTag then records this
        // binding on the root, so a later lookup from that view returns it.
        this.layout.setTag(null);
        setRootTag(root);
        // Marks the binding dirty so that executeBindings runs once after construction.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0 is used, and it replaces the all-ones starting value.
                mDirtyFlags = 0x1L;
        }
        // Schedules executeBindings for later instead of running it during this call.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The flag stays nonzero from construction until executeBindings runs.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The layout declares no variables, so any id is accepted and nothing is stored.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no field change ever triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There are no expressions to evaluate, so clearing the bit is the whole rebind and
            // makes hasPendingBindings return false.
            mDirtyFlags = 0;
        }
    }
}
