/*
 * Finds the four views of activity_create_or_join_circle and passes them to NewUserCircleBinding.
 * Three are found by id through sViewsWithIds, and the root RelativeLayout is found through its
 * tag. Together they fill a 4-slot array from ViewDataBinding.mapBindings. The dirty flag only
 * tracks whether a rebind is pending, because the layout has no variables or expressions.
 */
package com.norvano.family360.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.norvano.family360.R;

public class NewUserCircleBindingImpl extends NewUserCircleBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;

        sViewsWithIds = new SparseIntArray();
        // These ids map to slots 1 to 3; slot 0 belongs to the root, which is matched by its tag.
        sViewsWithIds.put(R.id.otp, 1);
        sViewsWithIds.put(R.id.createCircle, 2);
        sViewsWithIds.put(R.id.progressBarHolder, 3);
    }

    public NewUserCircleBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 is the slot count. If an id is missing from the inflated tree, its slot stays null.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private NewUserCircleBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.norvano.family360.customfonts.CustomLightTextView) bindings[2]
            , (com.mukesh.OtpView) bindings[1]
            , (android.widget.FrameLayout) bindings[3]
            , (android.widget.RelativeLayout) bindings[0]
            );
        // Clears the root's binding tag after mapping, so the view no longer carries it.
        this.rl.setTag(null);
        setRootTag(root);
        // Replaces the all-ones initial flag with 0x1 and schedules a rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Only resets the flag, because there is nothing to bind.
            mDirtyFlags = 0;
        }
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
