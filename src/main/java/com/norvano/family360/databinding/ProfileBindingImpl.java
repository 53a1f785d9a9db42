/*
 * Builds the concrete binding for the profile and circle settings layout. mapBindings collects the
 * root plus sixteen id-tagged views into a seventeen-slot array laid out by sViewsWithIds, and the
 * private constructor passes those slots to ProfileBinding. Because the layout's root is also the
 * rl field, no separate root field exists. The only runtime state is mDirtyFlags: invalidateAll
 * sets it and queues a rebind, executeBindings clears it, and hasPendingBindings reads it. No
 * variables or observable fields exist, so binding passes never touch the views.
 */
package com.norvano.family360.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.norvano.family360.R;

public class ProfileBindingImpl extends ProfileBinding {

    /**
     * The layout includes no other layouts, so mapBindings gets null here.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.back, 2);
        sViewsWithIds.put(R.id.circleNameInToolbar, 3);
        sViewsWithIds.put(R.id.userImage, 4);
        sViewsWithIds.put(R.id.loadingImage, 5);
        // R.id._userName feeds the UserName field and R.id._locationLabel feeds LocationLabel.
        sViewsWithIds.put(R.id._userName, 6);
        sViewsWithIds.put(R.id.edit_name, 7);
        sViewsWithIds.put(R.id._locationLabel, 8);
        sViewsWithIds.put(R.id.email, 9);
        sViewsWithIds.put(R.id.contactIcon, 10);
        sViewsWithIds.put(R.id.contactNumber, 11);
        sViewsWithIds.put(R.id.delete_data, 12);
        sViewsWithIds.put(R.id.circles, 13);
        sViewsWithIds.put(R.id.robotoBold6, 14);
        sViewsWithIds.put(R.id.empty_view, 15);
        sViewsWithIds.put(R.id.listview, 16);
    }

    /**
     * All bits set at start, so a binding counts as pending even before the constructor calls
     * invalidateAll.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ProfileBindingImpl(@Nullable final DataBindingComponent bindingComponent, @NonNull final View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }

    private ProfileBindingImpl(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        // Casts must line up with sViewsWithIds. For example, bindings[8] goes first as
        // LocationLabel because R.id._locationLabel maps to 8, and bindings[0], the root, becomes
        // rl.
        super(bindingComponent, root, 0
                , (com.norvano.family360.customfonts.CustomRegularTextView) bindings[8]
                , (com.norvano.family360.customfonts.CustomBoldTextView) bindings[6]
                , (android.widget.ImageView) bindings[2]
                , (com.norvano.family360.customfonts.CustomRegularTextView) bindings[3]
                , (android.widget.LinearLayout) bindings[13]
                , (android.widget.ImageView) bindings[10]
                , (com.norvano.family360.customfonts.CustomRegularTextView) bindings[11]
                , (android.widget.LinearLayout) bindings[12]
                , (android.widget.ImageView) bindings[7]
                , (com.norvano.family360.customfonts.CustomRegularTextView) bindings[9]
                , (com.norvano.family360.customfonts.CustomBoldTextView) bindings[15]
                , (android.widget.ListView) bindings[16]
                , (android.widget.ProgressBar) bindings[5]
                , (android.widget.LinearLayout) bindings[0]
                , (com.norvano.family360.customfonts.CustomRegularTextView) bindings[14]
                , (androidx.appcompat.widget.Toolbar) bindings[1]
                , (de.hdodenhof.circleimageview.CircleImageView) bindings[4]
        );
        // rl is the root, so this clears the tag mapBindings read from it. setRootTag then ties
        // this binding to root for later lookups.
        this.rl.setTag(null);
        setRootTag(root);
        // Sets the flag to 0x1 and schedules the first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Guarded by this object's monitor because invalidation and the binding pass may run on
        // different threads.
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Only clears the flag, since there are no expressions to evaluate.
            mDirtyFlags = 0x0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True until executeBindings runs after construction or any invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(final int variableId, @Nullable final Object variable) {
        // Accepts any variableId and keeps nothing.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(
            final int localFieldId
            , final Object object
            , final int fieldId
    ) {
        // The local field count is 0, so no observed field can report a change.
        return false;
    }
}
