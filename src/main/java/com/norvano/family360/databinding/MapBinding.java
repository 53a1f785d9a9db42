/*
 * Holds typed, final references to the views of the fragment_circle_map layout: a map view, a
 * weather view, a sliding panel, and a set of image buttons and labels. Each inflate and bind
 * overload passes R.layout.fragment_circle_map to ViewDataBinding and casts the result to this
 * type. Overloads without a component fall back to DataBindingUtil.getDefaultComponent(). A
 * subclass locates the views and passes them to the constructor, which stores each one once.
 */
package com.norvano.family360.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.github.matteobattilana.weather.WeatherView;
import com.google.android.gms.maps.MapView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.norvano.family360.R;
import com.norvano.family360.customfonts.CustomRegularTextView;

public abstract class MapBinding extends ViewDataBinding {
  /**
   * A MapView shows nothing until the host forwards lifecycle calls such as onCreate and onResume
   * to it; holding the reference here does not do that.
   */
  @NonNull
  public final MapView circleMap;

  @NonNull
  public final CoordinatorLayout cl;

  @NonNull
  public final CustomRegularTextView dist;

  @NonNull
  public final LinearLayout extraInfo;

  @NonNull
  public final ImageButton icHistory;

  @NonNull
  public final ImageButton mapType;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final FrameLayout progressBarHolder;

  @NonNull
  public final ImageButton refreshMap;

  @NonNull
  public final ImageButton settings;

  /**
   * In MapBindingImpl this is the layout root, placed in slot 0.
   */
  @NonNull
  public final SlidingUpPanelLayout slidingLayout;

  @NonNull
  public final ImageButton sos;

  @NonNull
  public final CustomRegularTextView temp;

  @NonNull
  public final WeatherView weatherView;

  @NonNull
  public final ImageButton zoomOut;

  /**
   * The arguments follow the field order, not the slot order, so MapBindingImpl passes bindings[2]
   * first, for circleMap.
   */
  protected MapBinding(Object _bindingComponent, View _root, int _localFieldCount, MapView circleMap,
      CoordinatorLayout cl, CustomRegularTextView dist, LinearLayout extraInfo,
      ImageButton icHistory, ImageButton mapType, ProgressBar progressBar,
      FrameLayout progressBarHolder, ImageButton refreshMap, ImageButton settings,
      SlidingUpPanelLayout slidingLayout, ImageButton sos, CustomRegularTextView temp,
      WeatherView weatherView, ImageButton zoomOut) {
    super(_bindingComponent, _root, _localFieldCount);
    this.circleMap = circleMap;
    this.cl = cl;
    this.dist = dist;
    this.extraInfo = extraInfo;
    this.icHistory = icHistory;
    this.mapType = mapType;
    this.progressBar = progressBar;
    this.progressBarHolder = progressBarHolder;
    this.refreshMap = refreshMap;
    this.settings = settings;
    this.slidingLayout = slidingLayout;
    this.sos = sos;
    this.temp = temp;
    this.weatherView = weatherView;
    this.zoomOut = zoomOut;
  }

  @NonNull
  public static MapBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // attachToRoot decides whether the inflated tree is added to root. root may be null, in which
    // case nothing is attached.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MapBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the inflated tree without a parent, because a null root and attachToRoot false are
    // passed on.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MapBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // The cast depends on fragment_circle_map resolving to a MapBinding subclass.
    return (MapBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_circle_map, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static MapBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return (MapBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_circle_map, null, false, component);
  }

  /**
   * view must be the root of a tree inflated from fragment_circle_map, because that layout id is
   * passed on unchanged.
   */
  public static MapBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MapBinding bind(@NonNull View view, @Nullable Object component) {
    return (MapBinding) ViewDataBinding.bind(component, view, R.layout.fragment_circle_map);
  }
}
