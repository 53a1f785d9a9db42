/*
 * Gives typed access to the views of the activity_edit_user_info layout through public final
 * fields, each set once by the protected constructor. The inflate overloads create a fresh tree
 * from that layout, and the bind overloads attach to an existing one. Both routes reach
 * ViewDataBinding with the same layout id and cast the result to this class. Calls without a
 * component use DataBindingUtil.getDefaultComponent().
 */
package com.norvano.family360.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;
import com.norvano.family360.R;
import com.norvano.family360.customfonts.CustomMediumButton;
import com.norvano.family360.customfonts.CustomRegularTextView;
import com.norvano.family360.customfonts.RobotoRegularEditText;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Abstract, so instances come only from the inflate and bind methods, which return a subclass such
 * as EditUserInfoBindingImpl.
 */
public abstract class EditUserInfoBinding extends ViewDataBinding {
  @NonNull
  public final ImageView back;

  @NonNull
  public final CustomRegularTextView circleNameInToolbar;

  @NonNull
  public final TextInputLayout contactNumber;

  @NonNull
  public final ImageView editImage;

  @NonNull
  public final RelativeLayout imageContainer;

  @NonNull
  public final ProgressBar loadingImage;

  @NonNull
  public final TextInputLayout nameContainer;

  @NonNull
  public final RobotoRegularEditText number;

  @NonNull
  public final FrameLayout progressBarHolder;

  @NonNull
  public final RelativeLayout rl;

  @NonNull
  public final View shadow;

  @NonNull
  public final CustomMediumButton submit;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final CircleImageView userImage;

  @NonNull
  public final RobotoRegularEditText userName;

  /**
   * Arguments must match this field order exactly. Pairs share types (two ImageView, two
   * TextInputLayout, two RelativeLayout, two RobotoRegularEditText), so a swapped pair compiles
   * but binds the wrong view. _localFieldCount is forwarded as given, and EditUserInfoBindingImpl
   * passes 0.
   */
  protected EditUserInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView back, CustomRegularTextView circleNameInToolbar, TextInputLayout contactNumber,
      ImageView editImage, RelativeLayout imageContainer, ProgressBar loadingImage,
      TextInputLayout nameContainer, RobotoRegularEditText number, FrameLayout progressBarHolder,
      RelativeLayout rl, View shadow, CustomMediumButton submit, Toolbar toolbar,
      CircleImageView userImage, RobotoRegularEditText userName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.back = back;
    this.circleNameInToolbar = circleNameInToolbar;
    this.contactNumber = contactNumber;
    this.editImage = editImage;
    this.imageContainer = imageContainer;
    this.loadingImage = loadingImage;
    this.nameContainer = nameContainer;
    this.number = number;
    this.progressBarHolder = progressBarHolder;
    this.rl = rl;
    this.shadow = shadow;
    this.submit = submit;
    this.toolbar = toolbar;
    this.userImage = userImage;
    this.userName = userName;
  }

  /**
   * Produces an unattached tree by delegating to the two-argument overload, which uses a null
   * parent and false for attaching.
   */
  @NonNull
  public static EditUserInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * If attachToParent is true, the root is added to parent. Otherwise parent only informs the
   * root's layout parameters and the caller adds the view.
   */
  @NonNull
  public static EditUserInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The cast holds only when the binding created for activity_edit_user_info extends this class.
   * The annotation allows null for component.
   */
  @Deprecated
  @NonNull
  public static EditUserInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    return (EditUserInfoBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_edit_user_info, parent, attachToParent, component);
  }

  /**
   * Equivalent to the four-argument form with a null parent and no attaching.
   */
  @Deprecated
  @NonNull
  public static EditUserInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (EditUserInfoBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_edit_user_info, null, false, component);
  }

  /**
   * For a view already inflated from activity_edit_user_info, such as an activity's content view.
   */
  public static EditUserInfoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The view must be the root of activity_edit_user_info, because that id is what
   * ViewDataBinding.bind is given and the result is cast to this type.
   */
  @Deprecated
  public static EditUserInfoBinding bind(@NonNull View view, @Nullable Object component) {
    return (EditUserInfoBinding) ViewDataBinding.bind(component, view, R.layout.activity_edit_user_info);
  }
}
