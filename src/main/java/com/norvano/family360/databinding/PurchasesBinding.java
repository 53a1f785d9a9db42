/*
 * Gives typed access to the views of R.layout.purchases_screen, covering a plan list, an action
 * button, restore and cancel subscription controls, a days-left label and support contact text.
 * Static factories either inflate that layout or attach to an existing view. Every overload ends
 * in ViewDataBinding.inflateInternal or ViewDataBinding.bind with purchases_screen, and the
 * shorter ones use DataBindingUtil's default component. The result is cast to this abstract type.
 * The twelve view fields are final and set once in the constructor.
 */
package com.norvano.family360.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.norvano.family360.R;
import com.norvano.family360.customfonts.CustomBoldTextView;
import com.norvano.family360.customfonts.CustomMediumButton;
import com.norvano.family360.customfonts.CustomMediumTextView;
import com.norvano.family360.customfonts.CustomRegularTextView;

public abstract class PurchasesBinding extends ViewDataBinding {

  @NonNull
  public final CustomMediumButton action;

  @NonNull
  public final ImageView back;

  /**
   * A medium-weight text view, like restoreSubscription. Only action is a button type.
   */
  @NonNull
  public final CustomMediumTextView cancelSubscription;

  @NonNull
  public final CustomRegularTextView contactSupport;

  @NonNull
  public final CardView cv;

  @NonNull
  public final CustomRegularTextView daysLeft;

  /**
   * Both imgBack and back are ImageView, mapped from separate ids R.id.imgBack and R.id.back.
   */
  @NonNull
  public final ImageView imgBack;

  @NonNull
  public final CustomRegularTextView label;

  @NonNull
  public final CustomBoldTextView offersNews;

  @NonNull
  public final CustomMediumTextView restoreSubscription;

  /**
   * rl is the layout's root: PurchasesBindingImpl fills it from slot 0.
   */
  @NonNull
  public final LinearLayout rl;

  /**
   * Plan choices are shown in a RecyclerView, so a caller must supply its adapter and layout
   * manager.
   */
  @NonNull
  public final RecyclerView rvSelectPlan;

  /**
   * Parameters are positional, and four are CustomRegularTextView. A same-type swap would compile
   * and silently bind the wrong view.
   */
  protected PurchasesBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CustomMediumButton action, ImageView back, CustomMediumTextView cancelSubscription,
      CustomRegularTextView contactSupport, CardView cv, CustomRegularTextView daysLeft,
      ImageView imgBack, CustomRegularTextView label, CustomBoldTextView offersNews,
      CustomMediumTextView restoreSubscription, LinearLayout rl, RecyclerView rvSelectPlan) {
    super(_bindingComponent, _root, _localFieldCount);
    this.action = action;
    this.back = back;
    this.cancelSubscription = cancelSubscription;
    this.contactSupport = contactSupport;
    this.cv = cv;
    this.daysLeft = daysLeft;
    this.imgBack = imgBack;
    this.label = label;
    this.offersNews = offersNews;
    this.restoreSubscription = restoreSubscription;
    this.rl = rl;
    this.rvSelectPlan = rvSelectPlan;
  }

  @NonNull
  public static PurchasesBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the two-argument overload, so the result has no parent and is not attached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static PurchasesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // A non-null root with attachToRoot false only provides layout params, as with LayoutInflater.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static PurchasesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast succeeds only because the binding class is chosen from this layout id.
    return (PurchasesBinding)ViewDataBinding.inflateInternal(inflater, R.layout.purchases_screen, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static PurchasesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and false attach give an unattached tree.
    return (PurchasesBinding)ViewDataBinding.inflateInternal(inflater, R.layout.purchases_screen, null, false, component);
  }

  public static PurchasesBinding bind(@NonNull View view) {
    // Supplies the default component, like the inflate overloads.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PurchasesBinding bind(@NonNull View view, @Nullable Object component) {
    // view must be the root of purchases_screen, since the lookup uses that layout id.
    return (PurchasesBinding)ViewDataBinding.bind(component, view, R.layout.purchases_screen);
  }
}
