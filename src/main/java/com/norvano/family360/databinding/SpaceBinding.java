/*
 * Gives a screen typed, final handles to ten views of one layout. They include a toolbar, two
 * RecyclerViews, an empty-state view, and the SlidingUpPanelLayout that is the layout's top view.
 * The inflate overloads build the tree from the layout resource, while the bind overloads wrap a
 * tree that already exists. Both go through ViewDataBinding, whose concrete subclass passes each
 * view to the protected constructor, where every field is assigned once and then fixed.
 */
package com.norvano.family360.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.norvano.family360.R;
import com.norvano.family360.customfonts.CustomMediumButton;
import com.norvano.family360.customfonts.CustomRegularTextView;

public abstract class SpaceBinding extends ViewDataBinding {
  @NonNull
  public final CustomMediumButton addMembers;

  @NonNull
  public final ImageView back;

  @NonNull
  public final CustomRegularTextView dist;

  @NonNull
  public final LinearLayout emptyView;

  @NonNull
  public final LinearLayout extraInfo;

  @NonNull
  public final RecyclerView myNotifRecycler;

  @NonNull
  public final View shadow;

  @NonNull
  public final SlidingUpPanelLayout slidingLayout;

  @NonNull
  public final RecyclerView spaceRecyclerView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Parameters follow the alphabetical order of the field names. The subclass must pass views in
   * this order: the two RecyclerViews and the two LinearLayouts share types, so swapping them
   * would compile but cross the handles.
   */
  protected SpaceBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CustomMediumButton addMembers, ImageView back, CustomRegularTextView dist,
      LinearLayout emptyView, LinearLayout extraInfo, RecyclerView myNotifRecycler, View shadow,
      SlidingUpPanelLayout slidingLayout, RecyclerView spaceRecyclerView, Toolbar toolbar) {
    // The count of observable fields the base class tracks; the subclass passes zero.
    super(_bindingComponent, _root, _localFieldCount);
    this.addMembers = addMembers;
    this.back = back;
    this.dist = dist;
    this.emptyView = emptyView;
    this.extraInfo = extraInfo;
    this.myNotifRecycler = myNotifRecycler;
    this.shadow = shadow;
    this.slidingLayout = slidingLayout;
    this.spaceRecyclerView = spaceRecyclerView;
    this.toolbar = toolbar;
  }

  @NonNull
  public static SpaceBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses DataBindingUtil's default component, which stays null unless one was set.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static SpaceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // With attachToRoot false, the caller adds the returned root view to a parent itself.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SpaceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // ViewDataBinding creates the binding class tied to this layout resource, which extends this
    // type, so the cast holds.
    return (SpaceBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_circle_space, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static SpaceBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // No parent is supplied, so the top view's layout_ attributes wait until the caller adds the
    // view somewhere.
    return (SpaceBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_circle_space, null, false, component);
  }

  public static SpaceBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SpaceBinding bind(@NonNull View view, @Nullable Object component) {
    // The view should be the root of a tree inflated from this same layout for the cast to this
    // type to hold.
    return (SpaceBinding) ViewDataBinding.bind(component, view, R.layout.fragment_circle_space);
  }
}
