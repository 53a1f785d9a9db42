/*
 * Holds typed references to the views of the activity_child_signin layout: email and password
 * inputs, a button, two text views, a progress holder and the RelativeLayout rl. Static inflate
 * overloads build the tree from that layout, and bind overloads wrap one already inflated. Each
 * route ends in ViewDataBinding.inflateInternal or ViewDataBinding.bind, which return the concrete
 * subclass for the layout. Overloads without a component use DataBindingUtil's default one. The
 * fields are final and filled once by the constructor.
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

import com.norvano.family360.R;
import com.norvano.family360.customfonts.CustomMediumButton;
import com.norvano.family360.customfonts.CustomRegularTextView;
import com.norvano.family360.customfonts.RobotoRegularEditText;

public abstract class ChildSignupBinding extends ViewDataBinding {
  @NonNull
  public final CustomMediumButton childAccountSetup;

  @NonNull
  public final CustomRegularTextView forgotPassword;

  @NonNull
  public final FrameLayout progressBarHolder;

  @NonNull
  public final RelativeLayout rl;

  @NonNull
  public final CustomRegularTextView signUp;

  @NonNull
  public final RobotoRegularEditText userEmail;

  @NonNull
  public final RobotoRegularEditText userPassword;

  /**
   * The subclass supplies the views already cast; rl is the root view of the layout, so it is
   * passed like any other view.
   */
  protected ChildSignupBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CustomMediumButton childAccountSetup, CustomRegularTextView forgotPassword,
      FrameLayout progressBarHolder, RelativeLayout rl, CustomRegularTextView signUp,
      RobotoRegularEditText userEmail, RobotoRegularEditText userPassword) {
    super(_bindingComponent, _root, _localFieldCount);
    this.childAccountSetup = childAccountSetup;
    this.forgotPassword = forgotPassword;
    this.progressBarHolder = progressBarHolder;
    this.rl = rl;
    this.signUp = signUp;
    this.userEmail = userEmail;
    this.userPassword = userPassword;
  }

  @NonNull
  public static ChildSignupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the default component so callers need not pass one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ChildSignupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root lends only layout parameters and the returned tree is not
    // attached to it.
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_child_signin, root, attachToRoot, component);
  }

  @NonNull
  public static ChildSignupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ChildSignupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the root gets no parent layout parameters until the caller adds it.
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_child_signin, null, false, component);
  }

  public static ChildSignupBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ChildSignupBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view tree coming from activity_child_signin.
    return (ChildSignupBinding)ViewDataBinding.bind(component, view, R.layout.activity_child_signin);
  }
}
