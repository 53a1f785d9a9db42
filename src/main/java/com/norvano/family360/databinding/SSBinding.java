/*
 * Gives a screen typed, final handles to thirteen views of one layout resource, so callers need no
 * findViewById lookups. The inflate overloads build the view tree from the layout, and the bind
 * overloads wrap a tree already inflated from it. Both hand off to ViewDataBinding, which creates
 * the concrete subclass; that subclass's constructor passes each found view to the protected
 * constructor here. Each field is assigned once, there, and never changes. A new view therefore
 * needs a field, a constructor parameter and an assignment added in step.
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
import com.norvano.family360.customfonts.CustomMediumButton;
import com.norvano.family360.customfonts.CustomRegularTextView;

public abstract class SSBinding extends ViewDataBinding {
  @NonNull
  public final CustomRegularTextView alternateScreen;

  @NonNull
  public final ImageView back;

  @NonNull
  public final CustomMediumButton contactSupport;

  @NonNull
  public final CustomMediumButton dontAskAgain;

  @NonNull
  public final ImageView imageI;

  @NonNull
  public final ImageView imageIi;

  @NonNull
  public final View line;

  @NonNull
  public final CustomMediumButton moreHelp;

  @NonNull
  public final CustomMediumButton openSettings;

  @NonNull
  public final CustomRegularTextView successfullyDisabledOptimization;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final CustomRegularTextView unsuccessfulDisabledOptimization;

  @NonNull
  public final CustomMediumButton video;

  /**
   * Parameters follow the alphabetical order of the field names, not the order of views in the
   * layout. The subclass must pass views in this same order: several share a type, so a swap would
   * still compile but attach handles to the wrong views.
   */
  protected SSBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CustomRegularTextView alternateScreen, ImageView back, CustomMediumButton contactSupport,
      CustomMediumButton dontAskAgain, ImageView imageI, ImageView imageIi, View line,
      CustomMediumButton moreHelp, CustomMediumButton openSettings,
      CustomRegularTextView successfullyDisabledOptimization, Toolbar toolbar,
      CustomRegularTextView unsuccessfulDisabledOptimization, CustomMediumButton video) {
    // _localFieldCount is how many observable fields the base class tracks for change callbacks;
    // the subclass passes zero.
    super(_bindingComponent, _root, _localFieldCount);
    this.alternateScreen = alternateScreen;
    this.back = back;
    this.contactSupport = contactSupport;
    this.dontAskAgain = dontAskAgain;
    this.imageI = imageI;
    this.imageIi = imageIi;
    this.line = line;
    this.moreHelp = moreHelp;
    this.openSettings = openSettings;
    this.successfullyDisabledOptimization = successfullyDisabledOptimization;
    this.toolbar = toolbar;
    this.unsuccessfulDisabledOptimization = unsuccessfulDisabledOptimization;
    this.video = video;
  }

  @NonNull
  public static SSBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the app-wide default binding component, which stays null unless one was set through
    // DataBindingUtil.setDefaultComponent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static SSBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters, and the caller must add the
    // returned root view to a parent itself.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SSBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // ViewDataBinding creates the binding class tied to this layout resource, which extends this
    // type, so the cast holds for this layout.
    return (SSBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_samsung_support, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static SSBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // No parent is given, so the layout_ attributes on the layout's top view have no container to
    // be resolved against until the caller adds the view somewhere.
    return (SSBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_samsung_support, null, false, component);
  }

  public static SSBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SSBinding bind(@NonNull View view, @Nullable Object component) {
    // The view is expected to be the top of a tree inflated from this same layout, so the binding
    // ViewDataBinding returns can be cast to this type.
    return (SSBinding) ViewDataBinding.bind(component, view, R.layout.activity_samsung_support);
  }
}
