/*
 * Keeps typed references to the four views of the activity_create_or_join_circle layout: an OTP
 * entry, a create-circle label, a progress holder and the root RelativeLayout. Every inflate and
 * bind overload passes that layout id to ViewDataBinding and casts the result to this type. The
 * overloads without a component use DataBindingUtil.getDefaultComponent().
 */
package com.norvano.family360.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.mukesh.OtpView;
import com.norvano.family360.R;
import com.norvano.family360.customfonts.CustomLightTextView;

public abstract class NewUserCircleBinding extends ViewDataBinding {
  @NonNull
  public final CustomLightTextView createCircle;

  /**
   * This type only holds the OTP view and sets nothing on it.
   */
  @NonNull
  public final OtpView otp;

  @NonNull
  public final FrameLayout progressBarHolder;

  @NonNull
  public final RelativeLayout rl;

  /**
   * Expects the views to be located already. NewUserCircleBindingImpl passes them in field order
   * from its slots 2, 1, 3 and 0.
   */
  protected NewUserCircleBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CustomLightTextView createCircle, OtpView otp, FrameLayout progressBarHolder,
      RelativeLayout rl) {
    super(_bindingComponent, _root, _localFieldCount);
    this.createCircle = createCircle;
    this.otp = otp;
    this.progressBarHolder = progressBarHolder;
    this.rl = rl;
  }

  @NonNull
  public static NewUserCircleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the tree is added to root; otherwise root only lends layout
    // parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static NewUserCircleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static NewUserCircleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (NewUserCircleBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_create_or_join_circle, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static NewUserCircleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (NewUserCircleBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_create_or_join_circle, null, false, component);
  }

  /**
   * view must be the root of a tree inflated from activity_create_or_join_circle.
   */
  public static NewUserCircleBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static NewUserCircleBinding bind(@NonNull View view, @Nullable Object component) {
    return (NewUserCircleBinding) ViewDataBinding.bind(component, view, R.layout.activity_create_or_join_circle);
  }
}
