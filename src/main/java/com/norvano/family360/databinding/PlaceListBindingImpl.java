/*
 * Builds the concrete binding for activity_places. mapBindings finds each tagged view once and
 * puts it in a slot chosen by sViewsWithIds, and the constructor hands those slots to
 * PlaceListBinding in parameter order. The layout has no variables or observable fields, so the
 * only state is the dirty-flag word. invalidateAll sets it and requests a rebind, executeBindings
 * clears it, and hasPendingBindings reports it. Construction ends with invalidateAll, so a binding
 * pass is always queued once.
 */
package com.norvano.family360.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.norvano.family360.R;

public class PlaceListBindingImpl extends PlaceListBinding {

    /**
     * No included layouts, so mapBindings receives null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.back, 2);
        sViewsWithIds.put(R.id.title, 3);
        sViewsWithIds.put(R.id.addPlace, 4);
        sViewsWithIds.put(R.id.shadow, 5);
        sViewsWithIds.put(R.id.extra_info, 6);
        sViewsWithIds.put(R.id.dist, 7);
        sViewsWithIds.put(R.id.upgrade, 8);
        sViewsWithIds.put(R.id.recyclerView, 9);
        sViewsWithIds.put(R.id.emptyView, 10);
        sViewsWithIds.put(R.id.add_place, 11);
    }

    /**
     * The layout's root view, taken from slot 0.
     */
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    /**
     * Starts with all bits set, so hasPendingBindings is already true before the constructor's
     * invalidateAll narrows the value to 0x1.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public PlaceListBindingImpl(@Nullable final DataBindingComponent bindingComponent, @NonNull final View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    private PlaceListBindingImpl(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        // Each index must match the slot in sViewsWithIds. For example, bindings[4] becomes
        // addPlace because R.id.addPlace maps to 4, and bindings[11] becomes addPlace1 from
        // R.id.add_place.
        super(bindingComponent, root, 0
                , (android.widget.ImageView) bindings[4]
                , (com.norvano.family360.customfonts.CustomMediumButton) bindings[11]
                , (android.widget.ImageView) bindings[2]
                , (com.norvano.family360.customfonts.CustomRegularTextView) bindings[7]
                , (android.widget.LinearLayout) bindings[10]
                , (android.widget.LinearLayout) bindings[6]
                , (androidx.recyclerview.widget.RecyclerView) bindings[9]
                , (android.view.View) bindings[5]
                , (com.norvano.family360.customfonts.CustomRegularTextView) bindings[3]
                , (androidx.appcompat.widget.Toolbar) bindings[1]
                , (com.norvano.family360.customfonts.CustomRegularTextView) bindings[8]
        );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the tag mapBindings read from the root. setRootTag then records this binding on
        // root so a later bind on that view can find it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The flag can be set from the thread that invalidates and cleared from the thread that
        // runs bindings, so each access holds this object's monitor.
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // With no binding expressions, a pass has nothing to write into views and only marks
            // the binding clean.
            mDirtyFlags = 0x0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Stays true from construction or invalidateAll until the next executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(final int variableId, @Nullable final Object variable) {
        // Returns true for every variableId and stores nothing.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(
            final int localFieldId
            , final Object object
            , final int fieldId
    ) {
        // With a local field count of 0, no observed field exists, so a change never triggers a
        // rebind.
        return false;
    }
}
