/*
 * Fills in the view handles of SSBinding for a layout whose top view is a ScrollView. A static
 * table maps each view id to a slot number. mapBindings walks the inflated tree into a 14-slot
 * array, with the root in slot 0 and the id-bearing views in slots 1 to 13. The private
 * constructor then casts each slot into the matching field. The layout binds no variables and no
 * observables, so invalidateAll, hasPendingBindings and executeBindings only set, test and clear a
 * dirty flag.
 */
package com.norvano.family360.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.norvano.family360.R;

public class SSBindingImpl extends SSBinding {

    /**
     * Null: mapBindings gets no table of included layouts to resolve.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Key is a view id, value is its slot in the bindings array. The constructor's casts rely
        // on these numbers; for example, the open_settings button lands in slot 6 and is passed on
        // as openSettings.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.back, 2);
        sViewsWithIds.put(R.id.successfullyDisabledOptimization, 3);
        sViewsWithIds.put(R.id.unsuccessfulDisabledOptimization, 4);
        // This id is taken from another library's resource class rather than the app's, yet it
        // still fills slot 5, which the constructor passes as the line view.
        sViewsWithIds.put(com.mukesh.R.id.line, 5);
        sViewsWithIds.put(R.id.open_settings, 6);
        sViewsWithIds.put(R.id.alternateScreen, 7);
        sViewsWithIds.put(R.id.image_i, 8);
        sViewsWithIds.put(R.id.image_ii, 9);
        sViewsWithIds.put(R.id.video, 10);
        sViewsWithIds.put(R.id.more_help, 11);
        sViewsWithIds.put(R.id.contact_support, 12);
        sViewsWithIds.put(R.id.dont_ask_again, 13);
    }
    /**
     * The layout's root, held as the ScrollView found in slot 0.
     */
    @NonNull
    private final android.widget.ScrollView mboundView0;

    public SSBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 14 slots are one for the root plus one for each of the 13 entries in sViewsWithIds.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private SSBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observable fields are tracked. Slots are passed in the parent's alphabetical
        // parameter order, which is why the indices look shuffled: bindings[7] comes first because
        // it fills alternateScreen.
        super(bindingComponent, root, 0
            , (com.norvano.family360.customfonts.CustomRegularTextView) bindings[7]
            , (android.widget.ImageView) bindings[2]
            , (com.norvano.family360.customfonts.CustomMediumButton) bindings[12]
            , (com.norvano.family360.customfonts.CustomMediumButton) bindings[13]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[9]
            , (android.view.View) bindings[5]
            , (com.norvano.family360.customfonts.CustomMediumButton) bindings[11]
            , (com.norvano.family360.customfonts.CustomMediumButton) bindings[6]
            , (com.norvano.family360.customfonts.CustomRegularTextView) bindings[3]
            , (androidx.appcompat.widget.Toolbar) bindings[1]
            , (com.norvano.family360.customfonts.CustomRegularTextView) bindings[4]
            , (com.norvano.family360.customfonts.CustomMediumButton) bindings[10]
            );
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        // Clears the plain tag the inflated root carries, while setRootTag then records this
        // binding on the root so DataBindingUtil.getBinding can find it later.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Schedules a first binding pass; until executeBindings runs, hasPendingBindings reports
        // true.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The field initializer of all ones runs after super() returns but before this
                // constructor body, so the invalidateAll call lowers it to 1. Any nonzero value
                // counts as pending. The lock keeps the reads and writes of the flag consistent
                // between threads.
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
            // The layout declares no variables, so the value is ignored and true is returned for
            // every id.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        // No observable fields are registered, so no field change ever schedules a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There is nothing to copy into views, so a pass only clears the flag, after which
            // hasPendingBindings returns false.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
