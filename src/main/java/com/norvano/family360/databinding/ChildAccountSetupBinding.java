/*
 * Holds typed references to the views of the activity_child_account_setup layout: three text
 * inputs, a sign-up button, a privacy text and a progress holder frame. Static inflate overloads
 * create the view tree from that layout, and bind overloads wrap a tree that already exists. Each
 * path ends in ViewDataBinding.inflateInternal or ViewDataBinding.bind, which produce the concrete
 * subclass for this layout. The overloads without a component argument fill it with
 * DataBindingUtil's default. The views are set once in the constructor and stay fixed for the
 * binding's life.
 */
package com.norvano.family360.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norvano.family360.R;
import com.norvano.family360.customfonts.CustomMediumButton;
import com.norvano.family360.customfonts.LatoRegular;
import com.norvano.family360.customfonts.RobotoRegularEditText;

public abstract class ChildAccountSetupBinding extends ViewDataBinding {
  @NonNull
  public final CustomMediumButton childAccountSignUp;

  @NonNull
  public final LatoRegular privacy;

  @NonNull
  public final FrameLayout progressBarHolder;

  @NonNull
  public final RobotoRegularEditText userEmail;

  @NonNull
  public final RobotoRegularEditText userName;

  @NonNull
  public final RobotoRegularEditText userPassword;

  /**
   * The subclass passes the views already cast. Their order here is the parameter order, not the
   * order of the slots they came from.
   */
  protected ChildAccountSetupBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CustomMediumButton childAccountSignUp, LatoRegular privacy, FrameLayout progressBarHolder,
      RobotoRegularEditText userEmail, RobotoRegularEditText userName,
      RobotoRegularEditText userPassword) {
    super(_bindingComponent, _root, _localFieldCount);
    this.childAccountSignUp = childAccountSignUp;
    this.privacy = privacy;
    this.progressBarHolder = progressBarHolder;
    this.userEmail = userEmail;
    this.userName = userName;
    this.userPassword = userPassword;
  }

  @NonNull
  public static ChildAccountSetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the default component so callers need not supply one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ChildAccountSetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, root only provides layout parameters, and the new tree is
    // returned without being added to it.
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_child_account_setup, root, attachToRoot, component);
  }

  @NonNull
  public static ChildAccountSetupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ChildAccountSetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Uses a null parent, so the root view has no parent layout parameters until it is attached
    // somewhere.
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_child_account_setup, null, false, component);
  }

  public static ChildAccountSetupBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ChildAccountSetupBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the view tree came from activity_child_account_setup.
    return (ChildAccountSetupBinding)ViewDataBinding.bind(component, view, R.layout.activity_child_account_setup);
  }
}
