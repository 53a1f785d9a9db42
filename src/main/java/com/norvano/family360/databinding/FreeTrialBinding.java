/*
 * Exposes the views of the activity_start_limited_trial layout as public final fields, each filled
 * once by the protected constructor. Callers either inflate a new tree from that layout or bind to
 * one already inflated. Every path reaches ViewDataBinding with the same layout id and casts the
 * result to this type, using DataBindingUtil.getDefaultComponent() when no component is given.
 */
package com.norvano.family360.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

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
 * Abstract, so instances come from the static methods below, which return a subclass such as
 * FreeTrialBindingImpl. The root view has no field here.
 */
public abstract class FreeTrialBinding extends ViewDataBinding {
  @NonNull
  public final CustomLightTextView alreadyPaid;

  @NonNull
  public final CustomLightTextView alreadyPaidHelp;

  @NonNull
  public final CustomLightTextView contactSupport;

  @NonNull
  public final ImageView dismiss;

  @NonNull
  public final CustomMediumButton getPremium;

  @NonNull
  public final CustomBoldTextView heading;

  @NonNull
  public final CustomLightTextView later;

  @NonNull
  public final CustomRegularTextView subText;

  /**
   * Four parameters are CustomLightTextView, so their order must match the fields exactly: a swap
   * compiles but binds the wrong text view.
   */
  protected FreeTrialBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CustomLightTextView alreadyPaid, CustomLightTextView alreadyPaidHelp,
      CustomLightTextView contactSupport, ImageView dismiss, CustomMediumButton getPremium,
      CustomBoldTextView heading, CustomLightTextView later, CustomRegularTextView subText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.alreadyPaid = alreadyPaid;
    this.alreadyPaidHelp = alreadyPaidHelp;
    this.contactSupport = contactSupport;
    this.dismiss = dismiss;
    this.getPremium = getPremium;
    this.heading = heading;
    this.later = later;
    this.subText = subText;
  }

  /**
   * Creates a tree without a parent through the two-argument overload, which uses a null parent
   * and false for attaching.
   */
  @NonNull
  public static FreeTrialBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * attachToParent true adds the root to parent. false leaves adding it to the caller, with parent
   * only shaping layout parameters.
   */
  @NonNull
  public static FreeTrialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Succeeds only if the binding made for activity_start_limited_trial extends this class;
   * component may be null.
   */
  @Deprecated
  @NonNull
  public static FreeTrialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    return (FreeTrialBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_start_limited_trial, parent, attachToParent, component);
  }

  /**
   * Same as the four-argument form with no parent and no attaching.
   */
  @Deprecated
  @NonNull
  public static FreeTrialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (FreeTrialBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_start_limited_trial, null, false, component);
  }

  /**
   * For a view already inflated from activity_start_limited_trial.
   */
  public static FreeTrialBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The view must be that layout's root, since that layout id is what ViewDataBinding.bind
   * receives before the cast.
   */
  @Deprecated
  public static FreeTrialBinding bind(@NonNull View view, @Nullable Object component) {
    return (FreeTrialBinding) ViewDataBinding.bind(component, view, R.layout.activity_start_limited_trial);
  }
}
