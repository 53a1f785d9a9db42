/*
 * Holds typed references to the views of the activity_admin_screen layout and offers static ways
 * to get an instance. inflate builds a new view tree from that layout, while bind attaches to a
 * tree that has already been inflated. Each overload ends in ViewDataBinding.inflateInternal or
 * ViewDataBinding.bind, which choose the concrete subclass for the layout. The overloads that take
 * no component pass DataBindingUtil's default component. The fields are final and set once in the
 * constructor, so they refer to the same views for the binding's whole life.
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

import com.norvano.family360.R;
import com.norvano.family360.customfonts.CustomBoldTextView;
import com.norvano.family360.customfonts.CustomMediumButton;

public abstract class AdminBinding extends ViewDataBinding {
  @NonNull
  public final ImageView back;

  @NonNull
  public final CustomMediumButton getUserInfo;

  @NonNull
  public final CustomMediumButton giveFreeAccess;

  @NonNull
  public final CustomMediumButton seeSubscribers;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final CustomBoldTextView toolbarTitle;

  /**
   * _localFieldCount is the number of observable fields the subclass watches; the views arrive
   * already cast in the order the subclass maps them.
   */
  protected AdminBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView back, CustomMediumButton getUserInfo, CustomMediumButton giveFreeAccess,
      CustomMediumButton seeSubscribers, Toolbar toolbar, CustomBoldTextView toolbarTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.back = back;
    this.getUserInfo = getUserInfo;
    this.giveFreeAccess = giveFreeAccess;
    this.seeSubscribers = seeSubscribers;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
  }

  @NonNull
  public static AdminBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AdminBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout parameters, and the inflated tree is not
    // added to it.
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_admin_screen, root, attachToRoot, component);
  }

  @NonNull
  public static AdminBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AdminBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // A null parent gives the root view no parent layout parameters until the caller adds it
    // somewhere.
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_admin_screen, null, false, component);
  }

  public static AdminBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AdminBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view tree was inflated from activity_admin_screen.
    return (AdminBinding)ViewDataBinding.bind(component, view, R.layout.activity_admin_screen);
  }
}
