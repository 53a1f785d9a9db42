/*
 * Binds a ScrollView-rooted layout. mapBindings fills a five-slot array, with the root at slot 0
 * and the four id-bearing views at the slots from sViewsWithIds. The private constructor casts
 * them into the parent's fields. There are no expressions, so mDirtyFlags is the whole state:
 * invalidateAll sets it and executeBindings clears it, both under the instance lock.
 */
package com.norvano.family360.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.norvano.family360.R;

/**
 * This layout has no variables or expressions; all its state is one dirty flag.
 */
public class TempBindingImpl extends TempBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // These slot numbers decide where each view lands in the bindings array. Changing one
        // without changing the matching index in the constructor hands the wrong view to a cast.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.heading, 1);
        sViewsWithIds.put(R.id.subtext, 2);
        sViewsWithIds.put(R.id.action, 3);
        sViewsWithIds.put(R.id.skip, 4);
    }
    // views
    @NonNull
    private final android.widget.ScrollView rootLayout;

    public TempBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 = 4 views + 1 root.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private TempBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments go in the parent's field order, not slot order: action is slot 3 but goes
        // first, heading is slot 1 and goes second, skip is slot 4 and goes third, and subtext is
        // slot 2 and goes last.
        super(bindingComponent, root, 0
            , (com.norvano.family360.customfonts.CustomMediumButton) bindings[3]
            , (com.norvano.family360.customfonts.CustomBoldTextView) bindings[1]
            , (com.norvano.family360.customfonts.CustomLightTextView) bindings[4]
            , (com.norvano.family360.customfonts.CustomRegularTextView) bindings[2]
            );
        this.rootLayout = (android.widget.ScrollView) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Leaves mDirtyFlags at 1 and schedules the first binding pass.
        invalidateAll();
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
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int index, Object bindable, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        return true;
    }

    // no bound expressions; only clears the dirty flags
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
