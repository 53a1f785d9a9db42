/*
 * Supplies the concrete view handles for SettingsBinding, for a layout whose top view is a
 * LinearLayout. A static table maps each of the eighteen view ids to a slot. mapBindings walks the
 * inflated tree into a 19-slot array, with slot 0 as the root. The private constructor casts each
 * slot into the parent's fields, keeps the root, and tags it with this binding. Because the layout
 * binds no variables or observables, the rebind cycle only sets and clears one dirty flag.
 */
package com.norvano.family360.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.norvano.family360.R;

public class SettingsBindingImpl extends SettingsBinding {

    /**
     * Null: mapBindings gets no table of included layouts to resolve.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Key is a view id, value is its slot in the bindings array. For example,
        // battery_optimization takes slot 9, and bindings[9] is then passed first, as
        // batteryOptimization. Changing a number here without changing the matching cast would
        // hand a handle the wrong view.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.circleNameInToolbar, 2);
        sViewsWithIds.put(R.id.updateFrequency, 3);
        sViewsWithIds.put(R.id.unitChangeBox, 4);
        sViewsWithIds.put(R.id.unit, 5);
        sViewsWithIds.put(R.id.unitValue, 6);
        sViewsWithIds.put(R.id.displayNotification, 7);
        sViewsWithIds.put(R.id.notificationShowStatus, 8);
        sViewsWithIds.put(R.id.battery_optimization, 9);
        sViewsWithIds.put(R.id.fullScreenNotification, 10);
        sViewsWithIds.put(R.id.fullScreenNotificationStatus, 11);
        sViewsWithIds.put(R.id.version_info, 12);
        sViewsWithIds.put(R.id.version, 13);
        sViewsWithIds.put(R.id.sign_out, 14);
        sViewsWithIds.put(R.id.delete_account, 15);
        sViewsWithIds.put(R.id.share_app, 16);
        sViewsWithIds.put(R.id.language, 17);
        sViewsWithIds.put(R.id.selectedLanguage, 18);
    }
    /**
     * The root LinearLayout taken from slot 0.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public SettingsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 19 slots are one for the root plus one for each of the 18 ids mapped above.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private SettingsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No observable fields. Slots are passed in the parent's alphabetical parameter order, so
        // the indices look shuffled, starting with bindings[9].
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[9]
            , (com.norvano.family360.customfonts.CustomBoldTextView) bindings[2]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[10]
            , (com.norvano.family360.customfonts.CustomRegularTextView) bindings[11]
            , (android.widget.LinearLayout) bindings[17]
            , (com.norvano.family360.customfonts.CustomRegularTextView) bindings[8]
            , (com.norvano.family360.customfonts.CustomRegularTextView) bindings[18]
            , (android.widget.LinearLayout) bindings[16]
            , (android.widget.LinearLayout) bindings[14]
            , (androidx.appcompat.widget.Toolbar) bindings[1]
            , (com.norvano.family360.customfonts.CustomRegularTextView) bindings[5]
            , (android.widget.LinearLayout) bindings[4]
            , (com.norvano.family360.customfonts.CustomRegularTextView) bindings[6]
            , (android.widget.LinearLayout) bindings[3]
            , (com.norvano.family360.customfonts.CustomRegularTextView) bindings[13]
            , (android.widget.LinearLayout) bindings[12]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the root's plain tag, while setRootTag records this binding on the root so
        // DataBindingUtil.getBinding can return it later.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Schedules the first binding pass, leaving hasPendingBindings true until executeBindings
        // runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The all-ones field initializer runs before this constructor body, so this call
                // lowers it to 1. Any nonzero value means a pass is pending, and the lock keeps
                // the flag consistent across threads.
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
            // No variables exist in this layout; any id and value are ignored, and true is
            // returned for all of them.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        // No observables are registered, so no field change ever triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // With nothing to copy into views, a pass only clears the flag, so hasPendingBindings
            // then returns false.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
