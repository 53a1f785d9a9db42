/*
 * Exposes typed, final references to the toolbar, back image, search field and list of the
 * activity_give_free_access layout, with static factories that inflate that layout or attach to an
 * existing view. Every factory funnels into a ViewDataBinding helper keyed on the layout id, which
 * builds the concrete subclass. The shorter overloads only add the default binding component.
 */
package com.norvano.family360.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.norvano.family360.R;
import com.norvano.family360.customfonts.CustomBoldEdittext;
import com.norvano.family360.customfonts.CustomBoldTextView;

public abstract class GFABinding extends ViewDataBinding {
  @NonNull
  public final ImageView back;

  @NonNull
  public final RecyclerView listView;

  @NonNull
  public final CustomBoldEdittext searchUid;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final CustomBoldTextView toolbarTitle;

  /**
   * Arguments are assigned by position. The root LinearLayout has no field here; the subclass
   * holds it.
   */
  protected GFABinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView back,
      RecyclerView listView, CustomBoldEdittext searchUid, Toolbar toolbar,
      CustomBoldTextView toolbarTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.back = back;
    this.listView = listView;
    this.searchUid = searchUid;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
  }

  @NonNull
  public static GFABinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, through the two-argument overload.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static GFABinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static GFABinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // This is the only path that passes a caller-chosen parent; when attachToRoot is false, the
    // parent only supplies layout params.
    return ViewDataBinding.<GFABinding>inflateInternal(inflater, R.layout.activity_give_free_access, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static GFABinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<GFABinding>inflateInternal(inflater, R.layout.activity_give_free_access, null, false, component);
  }

  public static GFABinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static GFABinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the base helper's result. The view must be the root of a tree inflated from
    // activity_give_free_access.
    return (GFABinding)bind(component, view, R.layout.activity_give_free_access);
  }
}
