/*
 * Gives the settings screen typed, final handles to eighteen views of its layout. Most are
 * LinearLayout rows alongside text views, the toolbar and a bold toolbar title. The static inflate
 * overloads build the tree from the layout resource, while the bind overloads wrap a tree the
 * caller already inflated. Both go through ViewDataBinding, which creates the concrete subclass
 * for this layout, and that subclass's constructor hands each found view to the protected
 * constructor here. Each field is set exactly once in that constructor and is final afterwards.
 * Adding a view therefore means adding a field, a parameter and an assignment together.
 */
package com.norvano.family360.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norvano.family360.R;
import com.norvano.family360.customfonts.CustomBoldTextView;
import com.norvano.family360.customfonts.CustomRegularTextView;

public abstract class SettingsBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout batteryOptimization;

  @NonNull
  public final CustomBoldTextView circleNameInToolbar;

  @NonNull
  public final LinearLayout deleteAccount;

  @NonNull
  public final LinearLayout displayNotification;

  @NonNull
  public final LinearLayout fullScreenNotification;

  @NonNull
  public final CustomRegularTextView fullScreenNotificationStatus;

  @NonNull
  public final LinearLayout language;

  @NonNull
  public final CustomRegularTextView notificationShowStatus;

  @NonNull
  public final CustomRegularTextView selectedLanguage;

  @NonNull
  public final LinearLayout shareApp;

  @NonNull
  public final LinearLayout signOut;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final CustomRegularTextView unit;

  @NonNull
  public final LinearLayout unitChangeBox;

  @NonNull
  public final CustomRegularTextView unitValue;

  @NonNull
  public final LinearLayout updateFrequency;

  @NonNull
  public final CustomRegularTextView version;

  @NonNull
  public final LinearLayout versionInfo;

  /**
   * Parameters are in the alphabetical order of the field names, not layout order. The subclass
   * must follow this order exactly: nine of them are LinearLayouts and six are
   * CustomRegularTextViews, so a swapped argument would still compile but point a handle at the
   * wrong row or label.
   */
  protected SettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout batteryOptimization, CustomBoldTextView circleNameInToolbar,
      LinearLayout deleteAccount, LinearLayout displayNotification,
      LinearLayout fullScreenNotification, CustomRegularTextView fullScreenNotificationStatus,
      LinearLayout language, CustomRegularTextView notificationShowStatus,
      CustomRegularTextView selectedLanguage, LinearLayout shareApp, LinearLayout signOut,
      Toolbar toolbar, CustomRegularTextView unit, LinearLayout unitChangeBox,
      CustomRegularTextView unitValue, LinearLayout updateFrequency, CustomRegularTextView version,
      LinearLayout versionInfo) {
    // _localFieldCount tells the base class how many observable fields to track; the subclass
    // passes zero.
    super(_bindingComponent, _root, _localFieldCount);
    this.batteryOptimization = batteryOptimization;
    this.circleNameInToolbar = circleNameInToolbar;
    this.deleteAccount = deleteAccount;
    this.displayNotification = displayNotification;
    this.fullScreenNotification = fullScreenNotification;
    this.fullScreenNotificationStatus = fullScreenNotificationStatus;
    this.language = language;
    this.notificationShowStatus = notificationShowStatus;
    this.selectedLanguage = selectedLanguage;
    this.shareApp = shareApp;
    this.signOut = signOut;
    this.toolbar = toolbar;
    this.unit = unit;
    this.unitChangeBox = unitChangeBox;
    this.unitValue = unitValue;
    this.updateFrequency = updateFrequency;
    this.version = version;
    this.versionInfo = versionInfo;
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default binding component from DataBindingUtil, which stays null unless one was set
    // there.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // With attachToRoot false, the caller must add the returned root view to a parent itself; root
    // only lends layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // ViewDataBinding creates the binding class tied to this layout resource, which extends this
    // type, so the cast holds for this layout.
    return (SettingsBinding) ViewDataBinding.inflateInternal(inflater, R.layout.settings, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // With no parent, the layout_ attributes on the top view have no container to be resolved
    // against until the view is added to one.
    return (SettingsBinding) ViewDataBinding.inflateInternal(inflater, R.layout.settings, null, false, component);
  }

  public static SettingsBinding bind(@NonNull View view) {
    // Same default component as the inflate overloads.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SettingsBinding bind(@NonNull View view, @Nullable Object component) {
    // The view should be the top of a tree inflated from this same layout; the binding that comes
    // back is cast to this type.
    return (SettingsBinding) ViewDataBinding.bind(component, view, R.layout.settings);
  }
}
