/*
 * Abstract handle for R.layout.activity_temp_screen that exposes four views as typed fields: a
 * button, a bold heading, a light label and a regular text. The static inflate and bind overloads
 * fill in the default component when none is given. They then delegate to ViewDataBinding, which
 * builds the concrete binding, and cast the result back to this type.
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
import com.norvano.family360.customfonts.CustomBoldTextView;
import com.norvano.family360.customfonts.CustomLightTextView;
import com.norvano.family360.customfonts.CustomMediumButton;
import com.norvano.family360.customfonts.CustomRegularTextView;

/**
 * Typed handle for activity_temp_screen. Its fields are set once and never reassigned.
 */
public abstract class TempBinding extends ViewDataBinding {
  @NonNull
  public final CustomMediumButton action;

  @NonNull
  public final CustomBoldTextView heading;

  @NonNull
  public final CustomLightTextView skip;

  @NonNull
  public final CustomRegularTextView subtext;

  /**
   * The four views arrive in field-name order (action, heading, skip, subtext). The concrete
   * binding must pass them in exactly that order, or its casts meet the wrong views.
   */
  protected TempBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CustomMediumButton action, CustomBoldTextView heading, CustomLightTextView skip,
      CustomRegularTextView subtext) {
    super(_bindingComponent, _root, _localFieldCount);
    this.action = action;
    this.heading = heading;
    this.skip = skip;
    this.subtext = subtext;
  }

  @NonNull
  public static TempBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static TempBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static TempBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When root is non-null and attachToRoot is false, root only lends layout params, and the new
    // view stays detached.
    return (TempBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_temp_screen, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static TempBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (TempBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_temp_screen, null, false, component);
  }

  public static TempBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static TempBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps a view that was already inflated from this layout instead of inflating a new one.
    return (TempBinding) ViewDataBinding.bind(component, view, R.layout.activity_temp_screen);
  }
}
