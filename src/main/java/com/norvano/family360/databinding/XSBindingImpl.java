/*
 * Connects the screen layout to XSBinding. It maps fourteen view ids to slots 1 to 14 of the array
 * that ViewDataBinding.mapBindings fills, with the root ScrollView in slot 0, then casts each slot
 * into the base constructor. No variables or expressions are bound, so the rebind methods only set
 * and clear a pending flag under the instance lock.
 */
package com.norvano.family360.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.norvano.family360.R;
import com.norvano.family360.customfonts.CustomMediumButton;
import com.norvano.family360.customfonts.CustomRegularTextView;

public class XSBindingImpl extends XSBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final ScrollView rootView;
    private long mDirtyFlags;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.back, 2);
        sViewsWithIds.put(R.id.successfullyDisabledOptimization, 3);
        sViewsWithIds.put(R.id.unsuccessfulDisabledOptimization, 4);
        // This id comes from a different R class than the others. Whichever view in the layout
        // carries it fills slot 5 and is cast to a plain View.
        sViewsWithIds.put(com.mukesh.R.id.line, 5);
        sViewsWithIds.put(R.id.open_settings, 6);
        sViewsWithIds.put(R.id.alternateScreen, 7);
        sViewsWithIds.put(R.id.image_i, 8);
        sViewsWithIds.put(R.id.image_ii, 9);
        sViewsWithIds.put(R.id.next_screen, 10);
        sViewsWithIds.put(R.id.video, 11);
        sViewsWithIds.put(R.id.more_help, 12);
        sViewsWithIds.put(R.id.contact_support, 13);
        sViewsWithIds.put(R.id.dont_ask_again, 14);
    }

    public XSBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has 15 entries: the root plus the 14 ids above.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }

    private XSBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Example: R.id.contact_support is slot 13, so bindings[13] becomes the third view
        // argument, contactSupport, cast to CustomMediumButton.
        super(bindingComponent, root, 0, (CustomRegularTextView) bindings[7], (ImageView) bindings[2], (CustomMediumButton) bindings[13], (CustomMediumButton) bindings[14], (ImageView) bindings[8], (ImageView) bindings[9], (View) bindings[5], (CustomMediumButton) bindings[12], (CustomMediumButton) bindings[10], (CustomMediumButton) bindings[6], (CustomRegularTextView) bindings[3], (Toolbar) bindings[1], (CustomRegularTextView) bindings[4], (CustomMediumButton) bindings[11]);
        this.mDirtyFlags = -1;
        this.rootView = (ScrollView) bindings[0];
        this.rootView.setTag(null);
        setRootTag(root);
        // The pass this requests only clears the flag, because executeBindings has nothing to
        // apply.
        this.invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // This is true after construction or any invalidateAll, until executeBindings runs.
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }
        // Asks ViewDataBinding to schedule a rebind that ends in executeBindings.
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so field changes never mark anything dirty.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object object) {
        return true;
    }
}
