/*
 * Gives typed access to the views of the R.layout.activity_places screen and static factories that
 * either inflate that layout or attach to an already inflated view. Every factory overload ends in
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with the same layout id, and the shorter
 * overloads fill in DataBindingUtil's default component. The result is cast to this abstract type.
 * All view fields are final and set once in the constructor, so callers read them directly after
 * inflation.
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

import com.norvano.family360.R;
import com.norvano.family360.customfonts.CustomMediumButton;
import com.norvano.family360.customfonts.CustomRegularTextView;

public abstract class PlaceListBinding extends ViewDataBinding {

  @NonNull
  public final ImageView addPlace;

  /**
   * addPlace1 is a button, unlike the ImageView addPlace. PlaceListBindingImpl fills it from
   * R.id.add_place rather than R.id.addPlace.
   */
  @NonNull
  public final CustomMediumButton addPlace1;

  @NonNull
  public final ImageView back;

  @NonNull
  public final CustomRegularTextView dist;

  /**
   * A LinearLayout here, whereas ProfileBinding's emptyView is a text view.
   */
  @NonNull
  public final LinearLayout emptyView;

  @NonNull
  public final LinearLayout extraInfo;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final View shadow;

  @NonNull
  public final CustomRegularTextView title;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final CustomRegularTextView upgrade;

  /**
   * The views arrive positionally, and several share a type: dist, title and upgrade are all
   * CustomRegularTextView. Reordering parameters would therefore still compile but wire the wrong
   * view to a field. _localFieldCount goes to ViewDataBinding for its observable-field tracking.
   */
  protected PlaceListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView addPlace, CustomMediumButton addPlace1, ImageView back, CustomRegularTextView dist,
      LinearLayout emptyView, LinearLayout extraInfo, RecyclerView recyclerView, View shadow,
      CustomRegularTextView title, Toolbar toolbar, CustomRegularTextView upgrade) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addPlace = addPlace;
    this.addPlace1 = addPlace1;
    this.back = back;
    this.dist = dist;
    this.emptyView = emptyView;
    this.extraInfo = extraInfo;
    this.recyclerView = recyclerView;
    this.shadow = shadow;
    this.title = title;
    this.toolbar = toolbar;
    this.upgrade = upgrade;
  }

  @NonNull
  public static PlaceListBinding inflate(@NonNull LayoutInflater inflater) {
    // Routes through the two-argument overload, so the view is inflated with a null parent and not
    // attached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static PlaceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // As with LayoutInflater, a non-null root with attachToRoot false only supplies layout params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static PlaceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast depends on ViewDataBinding choosing the binding class by layout id. Passing a
    // different layout id here would fail at the cast.
    return (PlaceListBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_places, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static PlaceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and false attach give a detached view tree whose root layout params are not
    // resolved against any parent.
    return (PlaceListBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_places, null, false, component);
  }

  public static PlaceListBinding bind(@NonNull View view) {
    // Uses the default component, like the inflate overloads.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PlaceListBinding bind(@NonNull View view, @Nullable Object component) {
    // The lookup is keyed on R.layout.activity_places, so view must be the root of that layout.
    return (PlaceListBinding)ViewDataBinding.bind(component, view, R.layout.activity_places);
  }
}
