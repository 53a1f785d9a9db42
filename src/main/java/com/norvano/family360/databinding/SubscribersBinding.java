/*
 * Gives a list screen typed, final handles to six of its views: a back image, a ListView, a bold
 * edit field, a toolbar with its title, and a plain view. The inflate overloads build the tree
 * from the layout resource, and the bind overloads wrap a tree already inflated from it. Both
 * defer to ViewDataBinding, which creates the concrete subclass for this layout; that subclass
 * passes each found view to the protected constructor, where each field is set once.
 */
package com.norvano.family360.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norvano.family360.R;
import com.norvano.family360.customfonts.CustomBoldEdittext;
import com.norvano.family360.customfonts.CustomBoldTextView;

public abstract class SubscribersBinding extends ViewDataBinding {
  @NonNull
  public final ImageView back;

  @NonNull
  public final ListView listView;

  @NonNull
  public final CustomBoldEdittext searchUid;

  @NonNull
  public final View singleItem;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final CustomBoldTextView toolbarTitle;

  /**
   * Parameters are in alphabetical field order; the subclass must pass views in exactly this order
   * for each handle to point at its own view.
   */
  protected SubscribersBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView back, ListView listView, CustomBoldEdittext searchUid, View singleItem,
      Toolbar toolbar, CustomBoldTextView toolbarTitle) {
    // The count of observable fields the base class tracks for change callbacks.
    super(_bindingComponent, _root, _localFieldCount);
    this.back = back;
    this.listView = listView;
    this.searchUid = searchUid;
    this.singleItem = singleItem;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
  }

  @NonNull
  public static SubscribersBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses DataBindingUtil's default component, which stays null unless one was set.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static SubscribersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, the caller must attach the returned root view to a parent itself.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SubscribersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // ViewDataBinding creates the binding class tied to this layout resource, which extends this
    // type, so the cast holds.
    return (SubscribersBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_subscribers_list, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static SubscribersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the top view's layout_ attributes wait for a container.
    return (SubscribersBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_subscribers_list, null, false, component);
  }

  public static SubscribersBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SubscribersBinding bind(@NonNull View view, @Nullable Object component) {
    // The view should be the root of a tree inflated from this same layout for the cast to hold.
    return (SubscribersBinding) ViewDataBinding.bind(component, view, R.layout.activity_subscribers_list);
  }
}
