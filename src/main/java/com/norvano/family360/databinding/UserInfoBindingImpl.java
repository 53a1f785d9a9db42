/*
 * Connects the user info layout to UserInfoBinding. It maps eleven view ids to slots 1 to 11 of
 * the array filled by ViewDataBinding.mapBindings, with the root ScrollView in slot 0, and casts
 * each slot into the base constructor. No variables or expressions are bound, so rebinding only
 * sets and clears a pending flag under the instance lock.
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
import com.norvano.family360.customfonts.CustomBoldTextView;
import com.norvano.family360.customfonts.CustomRegularTextView;
import com.norvano.family360.customfonts.RobotoRegularEditText;

public class UserInfoBindingImpl extends UserInfoBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final ScrollView rootView;
    private long mDirtyFlags;

    static {
        sIncludes = null;
        // The slot order differs from the constructor's parameter order, so each cast below must
        // read the slot registered for its own view.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.back, 2);
        sViewsWithIds.put(R.id.toolbarTitle, 3);
        sViewsWithIds.put(R.id.enterUID, 4);
        sViewsWithIds.put(R.id.userInfoJSON, 5);
        sViewsWithIds.put(R.id.groupsOwnedJSON, 6);
        sViewsWithIds.put(R.id.userLocationJSON, 7);
        sViewsWithIds.put(R.id.circleId, 8);
        sViewsWithIds.put(R.id.populateMemberListJSON, 9);
        sViewsWithIds.put(R.id.timeStamp, 10);
        sViewsWithIds.put(R.id.time, 11);
    }

    public UserInfoBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has 12 entries: the root plus the 11 ids above.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    private UserInfoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Example: R.id.enterUID is slot 4, so bindings[4] becomes the third view argument,
        // enterUID, cast to RobotoRegularEditText.
        super(bindingComponent, root, 0, (ImageView) bindings[2], (RobotoRegularEditText) bindings[8], (RobotoRegularEditText) bindings[4], (CustomRegularTextView) bindings[6], (CustomRegularTextView) bindings[9], (CustomRegularTextView) bindings[11], (RobotoRegularEditText) bindings[10], (Toolbar) bindings[1], (CustomBoldTextView) bindings[3], (CustomRegularTextView) bindings[5], (CustomRegularTextView) bindings[7]);
        this.mDirtyFlags = -1;
        this.rootView = (ScrollView) bindings[0];
        this.rootView.setTag(null);
        setRootTag(root);
        // This leaves the flag at 1, so hasPendingBindings is true until the first
        // executeBindings.
        this.invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // There is nothing to evaluate; clearing the flag is the whole pass.
            this.mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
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
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so this never reports a change.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object object) {
        // Accepts any variable id and discards the value.
        return true;
    }
}
