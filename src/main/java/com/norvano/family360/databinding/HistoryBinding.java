/*
 * Holds typed, final references to the views of the activity_see_on_map layout (a recycler list,
 * several image buttons, the address text and a frame holder), with static factories that inflate
 * that layout or attach to an existing tree. Every factory ends in a ViewDataBinding helper keyed
 * on the layout id, which returns the concrete subclass that fills the fields in its constructor.
 * The deprecated overloads differ only in letting the caller pass the binding component.
 */
package com.norvano.family360.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.norvano.family360.R;
import com.norvano.family360.customfonts.CustomMediumButton;
import com.norvano.family360.customfonts.CustomMediumTextView;
import com.norvano.family360.customfonts.CustomRegularTextView;

public abstract class HistoryBinding extends ViewDataBinding {
  /**
   * Bound to the view with id _location_history_recycler_view, which sits in slot 4 in the
   * subclass.
   */
  @NonNull
  public final RecyclerView LocationHistoryRecyclerView;

  @NonNull
  public final CustomMediumButton addPlace;

  @NonNull
  public final ImageView back;

  /**
   * The root of the inflated tree, taken from slot 0 rather than from an id.
   */
  @NonNull
  public final CoordinatorLayout cl;

  @NonNull
  public final ImageButton mapType;

  @NonNull
  public final ImageButton next;

  @NonNull
  public final ImageButton prev;

  @NonNull
  public final FrameLayout progressBarHolder;

  @NonNull
  public final ImageButton refreshMap;

  @NonNull
  public final CustomRegularTextView setAddress;

  @NonNull
  public final CustomMediumTextView titleText;

  @NonNull
  public final LinearLayout whatAreYouUptoLayout;

  /**
   * Views are assigned by position, so the subclass must pass them in exactly this order.
   */
  protected HistoryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView LocationHistoryRecyclerView, CustomMediumButton addPlace, ImageView back,
      CoordinatorLayout cl, ImageButton mapType, ImageButton next, ImageButton prev,
      FrameLayout progressBarHolder, ImageButton refreshMap, CustomRegularTextView setAddress,
      CustomMediumTextView titleText, LinearLayout whatAreYouUptoLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.LocationHistoryRecyclerView = LocationHistoryRecyclerView;
    this.addPlace = addPlace;
    this.back = back;
    this.cl = cl;
    this.mapType = mapType;
    this.next = next;
    this.prev = prev;
    this.progressBarHolder = progressBarHolder;
    this.refreshMap = refreshMap;
    this.setAddress = setAddress;
    this.titleText = titleText;
    this.whatAreYouUptoLayout = whatAreYouUptoLayout;
  }

  @NonNull
  public static HistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static HistoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // When attachToRoot is false, root only supplies layout params and the tree is not added to
    // it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static HistoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Every inflate path reaches this call, which inflates activity_see_on_map and returns its
    // binding.
    return ViewDataBinding.<HistoryBinding>inflateInternal(inflater, R.layout.activity_see_on_map, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static HistoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Uses a null parent and no attach, so the returned root has no parent.
    return ViewDataBinding.<HistoryBinding>inflateInternal(inflater, R.layout.activity_see_on_map, null, false, component);
  }

  public static HistoryBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static HistoryBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of a tree from activity_see_on_map, because the lookup uses that
    // layout id.
    return (HistoryBinding)bind(component, view, R.layout.activity_see_on_map);
  }
}
