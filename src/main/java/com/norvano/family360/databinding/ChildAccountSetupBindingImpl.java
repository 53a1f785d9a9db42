/*
 * Concrete binding for the child account setup layout. The static block assigns each view id a
 * slot in a seven-entry array that mapBindings fills by walking the root, and the private
 * constructor casts those slots into the parent's fields. No variables or observable fields are
 * declared, so the dirty flag just says whether a rebind is pending: invalidateAll sets it,
 * requestRebind schedules executeBindings, and executeBindings clears it.
 */
package com.norvano.family360.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.norvano.family360.R;

public class ChildAccountSetupBindingImpl extends ChildAccountSetupBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slot 0 belongs to the root ScrollView, which has no id entry, so the six ids fill slots 1 to
    // 6 and mapBindings needs 7.
    sViewsWithIds.put(R.id.userName, 1);
    sViewsWithIds.put(R.id.userEmail, 2);
    sViewsWithIds.put(R.id.userPassword, 3);
    sViewsWithIds.put(R.id.child_account_signUp, 4);
    sViewsWithIds.put(R.id.privacy, 5);
    sViewsWithIds.put(R.id.progressBarHolder, 6);
  }

  // views
  @NonNull
  private final ScrollView mboundView0;

  /**
   * -1 marks every flag dirty until executeBindings first runs.
   */
  private long mDirtyFlags = -1L;

  public ChildAccountSetupBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }
  private ChildAccountSetupBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The casts follow the slot map, not the parent's parameter order: userEmail comes from
    // bindings[2] and userName from bindings[1].
    super(bindingComponent, root, 0
        , (com.norvano.family360.customfonts.CustomMediumButton) bindings[4]
        , (com.norvano.family360.customfonts.LatoRegular) bindings[5]
        , (android.widget.FrameLayout) bindings[6]
        , (com.norvano.family360.customfonts.RobotoRegularEditText) bindings[2]
        , (com.norvano.family360.customfonts.RobotoRegularEditText) bindings[1]
        , (com.norvano.family360.customfonts.RobotoRegularEditText) bindings[3]
        );
    this.mboundView0 = (android.widget.ScrollView) bindings[0];
    // Clears the root tag so setRootTag can store this binding on the root, where a later bind on
    // that view looks for it.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        // Synchronized because invalidateAll may set the flag from another thread.
        mDirtyFlags = 0;
    }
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
        // One dirty bit is all this layout needs.
        mDirtyFlags = 1;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) 
  {
    // Nothing is stored, so any id and value are ignored and true is returned.
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields exist, so no change ever triggers a rebind.
    switch (localFieldId) {
      default:
        return false;
    }
  }
}
