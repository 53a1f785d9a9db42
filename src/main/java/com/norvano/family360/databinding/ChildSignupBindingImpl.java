/*
 * Concrete binding for the child sign-in layout. The static block gives six view ids slots 1 to 6
 * of a seven-entry array, mapBindings fills the array from the root, and the constructor casts
 * each slot into the parent's fields. The root RelativeLayout takes slot 0 and serves as rl, so no
 * separate root field is kept. With no variables or observable fields, executeBindings only clears
 * the dirty flag that invalidateAll sets.
 */
package com.norvano.family360.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.norvano.family360.R;

public class ChildSignupBindingImpl extends ChildSignupBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slot 0 is left for the root, which is why mapBindings is asked for 7 entries.
    sViewsWithIds.put(R.id.userEmail, 1);
    sViewsWithIds.put(R.id.userPassword, 2);
    sViewsWithIds.put(R.id.child_account_setup, 3);
    sViewsWithIds.put(R.id.forgotPassword, 4);
    sViewsWithIds.put(R.id.signUp, 5);
    sViewsWithIds.put(R.id.progressBarHolder, 6);
  }

  /**
   * -1 keeps the binding dirty until its first executeBindings.
   */
  private long mDirtyFlags = -1L;

  public ChildSignupBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }
  private ChildSignupBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // rl takes bindings[0], the root, while the other views use the slots from the static map, for
    // example userEmail at slot 1.
    super(bindingComponent, root, 0
        , (com.norvano.family360.customfonts.CustomMediumButton) bindings[3]
        , (com.norvano.family360.customfonts.CustomRegularTextView) bindings[4]
        , (android.widget.FrameLayout) bindings[6]
        , (android.widget.RelativeLayout) bindings[0]
        , (com.norvano.family360.customfonts.CustomRegularTextView) bindings[5]
        , (com.norvano.family360.customfonts.RobotoRegularEditText) bindings[1]
        , (com.norvano.family360.customfonts.RobotoRegularEditText) bindings[2]
        );
    // rl is the root, so clearing its tag frees the root tag for setRootTag to store this binding.
    this.rl.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        // The lock guards the flag against invalidateAll on another thread.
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
        // A single bit is all the dirty state this layout needs.
        mDirtyFlags = 1;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) 
  {
    // Ignores both arguments and reports true for every id, since nothing is stored.
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // There are no observable fields, so every change returns false and no rebind is requested.
    switch (localFieldId) {
      default:
        return false;
    }
  }
}
