/*
 * Concrete binding for activity_see_on_map that locates its root and eleven id-bearing views in
 * one mapBindings pass and passes them to HistoryBinding. With no variables or observed fields, a
 * single dirty bit drives the rebind cycle. It is set at construction and by invalidateAll,
 * cleared by executeBindings and read by hasPendingBindings, always under the instance lock.
 */
package com.norvano.family360.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.norvano.family360.R;

public class HistoryBindingImpl extends HistoryBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each id to its array slot, 1 to 11; slot 0 is reserved for the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.back, 1);
        sViewsWithIds.put(R.id.titleText, 2);
        sViewsWithIds.put(R.id.what_are_you_upto_layout, 3);
        sViewsWithIds.put(R.id._location_history_recycler_view, 4);
        sViewsWithIds.put(R.id.setAddress, 5);
        sViewsWithIds.put(R.id.refresh_map, 6);
        sViewsWithIds.put(R.id.map_type, 7);
        sViewsWithIds.put(R.id.prev, 8);
        sViewsWithIds.put(R.id.add_place, 9);
        sViewsWithIds.put(R.id.next, 10);
        sViewsWithIds.put(R.id.progressBarHolder, 11);
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    public HistoryBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 12 slots are needed: the root plus eleven ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private HistoryBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow the table above; for example, add_place is at slot 9, so bindings[9]
        // becomes the addPlace argument.
        super(bindingComponent, root, 0
            , (androidx.recyclerview.widget.RecyclerView) bindings[4]
            , (com.norvano.family360.customfonts.CustomMediumButton) bindings[9]
            , (android.widget.ImageView) bindings[1]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
            , (android.widget.ImageButton) bindings[7]
            , (android.widget.ImageButton) bindings[10]
            , (android.widget.ImageButton) bindings[8]
            , (android.widget.FrameLayout) bindings[11]
            , (android.widget.ImageButton) bindings[6]
            , (com.norvano.family360.customfonts.CustomRegularTextView) bindings[5]
            , (com.norvano.family360.customfonts.CustomMediumTextView) bindings[2]
            , (android.widget.LinearLayout) bindings[3]
            );
        // Clears the root's plain tag; setRootTag then records this binding on the root view.
        this.cl.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0 is the only flag, and setting it replaces the all-ones starting value.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true from construction until executeBindings runs.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variables are declared, so every id is accepted and ignored.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so field changes never cause a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the bit is the whole rebind, since there are no expressions to apply.
            mDirtyFlags = 0;
        }
    }
}
