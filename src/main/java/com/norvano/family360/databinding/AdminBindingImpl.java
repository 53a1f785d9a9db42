/*
 * Concrete binding for the admin layout. The static block maps each view id to a slot in a
 * seven-entry array, mapBindings fills that array by walking the root view, and the private
 * constructor casts the slots into the parent's fields. The layout has no variables or observable
 * fields, so the dirty flag only records whether a rebind is pending. invalidateAll sets it and
 * requestRebind schedules executeBindings, which clears it without touching any view.
 */
package com.norvano.family360.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.norvano.family360.R;

public class AdminBindingImpl extends AdminBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Slot 0 is kept for the root LinearLayout, which has no entry here; the ids take slots 1 to
    // 6, which is why mapBindings is asked for 7.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.toolbar, 1);
    sViewsWithIds.put(R.id.back, 2);
    sViewsWithIds.put(R.id.toolbarTitle, 3);
    sViewsWithIds.put(R.id.see_subscribers, 4);
    sViewsWithIds.put(R.id.give_free_access, 5);
    sViewsWithIds.put(R.id.get_user_info, 6);
  }

  // views
  @NonNull
  private final LinearLayout mboundView0;

  /**
   * Starting at -1 marks the binding dirty until the first executeBindings runs.
   */
  private long mDirtyFlags = -1L;

  public AdminBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }
  private AdminBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Zero observable fields. Each index follows the static map, for example back is put at slot 2
    // and so is read from bindings[2].
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[2]
        , (com.norvano.family360.customfonts.CustomMediumButton) bindings[6]
        , (com.norvano.family360.customfonts.CustomMediumButton) bindings[5]
        , (com.norvano.family360.customfonts.CustomMediumButton) bindings[4]
        , (androidx.appcompat.widget.Toolbar) bindings[1]
        , (com.norvano.family360.customfonts.CustomBoldTextView) bindings[3]
        );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    // Clearing the root's tag leaves it free for setRootTag, which stores this binding on the root
    // so a later bind on the same view can find it.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        // The lock matters because invalidateAll and hasPendingBindings may run on other threads.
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
        // A single dirty bit is enough because there is nothing finer to track.
        mDirtyFlags = 1;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) 
  {
    // Both arguments are ignored and true is returned for every id, since nothing is stored.
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // With no observable fields there is no case to match, so a field change never asks for a
    // rebind.
    switch (localFieldId) {
      default:
        return false;
    }
  }
}
