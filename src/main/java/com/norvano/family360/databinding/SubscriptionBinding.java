/*
 * Static entry points that either inflate R.layout.subscriptions or attach to a copy that is
 * already inflated, and return its binding. The short overloads fill in DataBindingUtil's default
 * component and delegate to the long ones. The long ones do the work through ViewDataBinding and
 * cast the result to this type.
 */
package com.norvano.family360.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norvano.family360.R;

/**
 * Handle for the subscriptions layout. No view of it has an id, so it has no fields.
 */
public abstract class SubscriptionBinding extends ViewDataBinding {
  protected SubscriptionBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static SubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static SubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false and root is non-null, root only supplies layout params, and the
    // new view is not added to it.
    return (SubscriptionBinding) ViewDataBinding.inflateInternal(inflater, R.layout.subscriptions, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static SubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes no parent, so the inflated root gets no layout params from one and stays detached.
    return (SubscriptionBinding) ViewDataBinding.inflateInternal(inflater, R.layout.subscriptions, null, false, component);
  }

  public static SubscriptionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SubscriptionBinding bind(@NonNull View view, @Nullable Object component) {
    // Use this for a view that was inflated from R.layout.subscriptions without going through
    // inflate.
    return (SubscriptionBinding) ViewDataBinding.bind(component, view, R.layout.subscriptions);
  }
}
