/*
 * Gives typed, final references to the views of the activity_full_screen layout, plus the static
 * entry points that create a binding for it. Callers use an inflate overload to build the view
 * tree, or bind to wrap a tree that already exists. Each path ends in a ViewDataBinding helper
 * keyed on the layout id, which returns the concrete subclass whose constructor fills these
 * fields. The fields are assigned once and never reassigned, so they stay valid for the life of
 * the binding.
 */
package com.norvano.family360.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norvano.family360.R;
import com.norvano.family360.customfonts.CustomBoldTextView;
import com.norvano.family360.customfonts.CustomMediumTextView;
import com.norvano.family360.customfonts.CustomRegularTextView;
import com.norvano.family360.customfonts.LatoRegular;

public abstract class FullScreenNotifBinding extends ViewDataBinding {
  @NonNull
  public final CustomMediumTextView body;

  @NonNull
  public final CustomMediumTextView bottom;

  @NonNull
  public final LinearLayout chat;

  @NonNull
  public final ImageView closeScreen;

  @NonNull
  public final LatoRegular distance;

  /**
   * Holds whatever view the subclass passes in this constructor slot; FullScreenNotifBindingImpl
   * passes the view with id view11, not a second distance_ view.
   */
  @NonNull
  public final LatoRegular distance1;

  @NonNull
  public final ImageView distanceLogo;

  @NonNull
  public final LinearLayout history;

  @NonNull
  public final ImageView image;

  /**
   * The root of the inflated tree, taken from array slot 0 in the subclass rather than from an id
   * lookup.
   */
  @NonNull
  public final RelativeLayout layout;

  @NonNull
  public final RelativeLayout manageAlerts;

  @NonNull
  public final LinearLayout navigate;

  @NonNull
  public final LinearLayout realtimeTracking;

  @NonNull
  public final ImageView settings;

  @NonNull
  public final CustomRegularTextView timestamp;

  @NonNull
  public final CustomBoldTextView title;

  @NonNull
  public final LinearLayout tray;

  /**
   * _localFieldCount is the number of observable fields the binding tracks, and the subclass
   * passes 0. The view arguments are matched by position, so a subclass must pass them in exactly
   * this order.
   */
  protected FullScreenNotifBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CustomMediumTextView body, CustomMediumTextView bottom, LinearLayout chat,
      ImageView closeScreen, LatoRegular distance, LatoRegular distance1, ImageView distanceLogo,
      LinearLayout history, ImageView image, RelativeLayout layout, RelativeLayout manageAlerts,
      LinearLayout navigate, LinearLayout realtimeTracking, ImageView settings,
      CustomRegularTextView timestamp, CustomBoldTextView title, LinearLayout tray) {
    super(_bindingComponent, _root, _localFieldCount);
    this.body = body;
    this.bottom = bottom;
    this.chat = chat;
    this.closeScreen = closeScreen;
    this.distance = distance;
    this.distance1 = distance1;
    this.distanceLogo = distanceLogo;
    this.history = history;
    this.image = image;
    this.layout = layout;
    this.manageAlerts = manageAlerts;
    this.navigate = navigate;
    this.realtimeTracking = realtimeTracking;
    this.settings = settings;
    this.timestamp = timestamp;
    this.title = title;
    this.tray = tray;
  }

  @NonNull
  public static FullScreenNotifBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach, through the two-argument overload with the default
    // binding component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FullScreenNotifBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is true the inflated tree is added to root; when false, root only supplies
    // layout params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FullScreenNotifBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Every inflate path ends here: inflateInternal inflates activity_full_screen and returns the
    // binding built for that layout.
    return ViewDataBinding.<FullScreenNotifBinding>inflateInternal(inflater, R.layout.activity_full_screen, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static FullScreenNotifBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FullScreenNotifBinding>inflateInternal(inflater, R.layout.activity_full_screen, null, false, component);
  }

  public static FullScreenNotifBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FullScreenNotifBinding bind(@NonNull View view, @Nullable Object component) {
    // The lookup is keyed on activity_full_screen, so view should be the root of a tree inflated
    // from that layout.
    return (FullScreenNotifBinding)bind(component, view, R.layout.activity_full_screen);
  }
}
