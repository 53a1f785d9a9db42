/*
 * Concrete binding for activity_edit_user_info. Its public constructor collects the layout's views
 * into an array with ViewDataBinding.mapBindings, guided by a static id-to-slot table. The private
 * constructor then casts each slot into its EditUserInfoBinding field. With no variables or
 * observed fields, the only state is a dirty flag under the instance lock, set by invalidateAll
 * together with a rebind request and cleared by executeBindings.
 */
package com.norvano.family360.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.norvano.family360.R;

public class EditUserInfoBindingImpl extends EditUserInfoBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Slots 1 to 14 are given out by view id, and slot 0 belongs to the root. For example,
        // R.id.userName maps to 10, which the private constructor casts to RobotoRegularEditText
        // for userName. Slot changes here need the matching cast change.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.back, 2);
        sViewsWithIds.put(R.id.circleNameInToolbar, 3);
        sViewsWithIds.put(R.id.shadow, 4);
        sViewsWithIds.put(R.id.imageContainer, 5);
        sViewsWithIds.put(R.id.userImage, 6);
        sViewsWithIds.put(R.id.loadingImage, 7);
        sViewsWithIds.put(R.id.editImage, 8);
        sViewsWithIds.put(R.id.nameContainer, 9);
        sViewsWithIds.put(R.id.userName, 10);
        sViewsWithIds.put(R.id.contactNumber, 11);
        sViewsWithIds.put(R.id.number, 12);
        sViewsWithIds.put(R.id.submit, 13);
        sViewsWithIds.put(R.id.progressBarHolder, 14);
    }

    public EditUserInfoBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 15 slots: the 14 table entries plus the root in slot 0.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    /**
     * bindings[0], the root, becomes rl, so the layout root must be a RelativeLayout. shadow is
     * cast only to View, so any view type works in that slot.
     */
    private EditUserInfoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (com.norvano.family360.customfonts.CustomRegularTextView) bindings[3]
            , (com.google.android.material.textfield.TextInputLayout) bindings[11]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.ProgressBar) bindings[7]
            , (com.google.android.material.textfield.TextInputLayout) bindings[9]
            , (com.norvano.family360.customfonts.RobotoRegularEditText) bindings[12]
            , (android.widget.FrameLayout) bindings[14]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.view.View) bindings[4]
            , (com.norvano.family360.customfonts.CustomMediumButton) bindings[13]
            , (androidx.appcompat.widget.Toolbar) bindings[1]
            , (de.hdodenhof.circleimageview.CircleImageView) bindings[6]
            , (com.norvano.family360.customfonts.RobotoRegularEditText) bindings[10]
            );
        // bind to the root
        rl.setTag(null);
        // Attaches this binding to the root view, so later lookups from that view return this
        // instance.
        setRootTag(root);
        // Marks bindings pending until executeBindings() clears the flag.
        invalidateAll();
    }

    /**
     * Because the field starts with every bit set, this is true even before the constructor's
     * invalidateAll.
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
        // Writes under the lock shared with executeBindings and hasPendingBindings.
        synchronized(this) {
            mDirtyFlags = 1;
        }
        // The rebind runs later, not inside this call, so setting the flag first keeps
        // hasPendingBindings accurate in between.
        requestRebind();
    }

    /**
     * No field is observed (the local field count is 0), so no change ever triggers a rebind.
     */
    @Override
    protected boolean onFieldChange(int index, Object bindable, int fieldId)
            {
        return false;
    }

    /**
     * Accepts any id and keeps nothing; the class has no variables to assign.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        return true;
    }

    // no bound expressions; only clears the dirty flags
    @Override
    protected void executeBindings()
            {
        // Resetting under the lock pairs with invalidateAll's write, so concurrent invalidation is
        // not lost.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
