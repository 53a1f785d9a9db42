/*
 * Gives typed access to the views of the edit_my_place layout. Each public final field holds one
 * view, set once by the protected constructor. The static inflate methods build a new view tree
 * from that layout, and the bind methods wrap a tree that already exists. Every overload ends in a
 * ViewDataBinding call with the same layout id and casts the result to this type. Overloads
 * without a component argument pass DataBindingUtil.getDefaultComponent(), so an app-wide default
 * component reaches them as well.
 */
package com.norvano.family360.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.norvano.family360.R;
import com.norvano.family360.customfonts.CustomMediumButton;
import com.norvano.family360.customfonts.CustomMediumTextView;
import com.norvano.family360.customfonts.CustomRegularTextView;
import com.norvano.family360.customfonts.LatoRegular;
import com.norvano.family360.customfonts.RobotoRegularEditText;

/**
 * Abstract, so callers get instances only from the inflate and bind methods, which hand back a
 * concrete subclass such as EditPlaceBindingImpl. Code that uses the views should hold this type,
 * not the subclass.
 */
public abstract class EditPlaceBinding extends ViewDataBinding {
  @NonNull
  public final ImageView back;

  @NonNull
  public final CustomRegularTextView box;

  @NonNull
  public final CustomMediumTextView createdBy;

  @NonNull
  public final CustomMediumButton delete;

  @NonNull
  public final CustomMediumTextView errorMessage;

  @NonNull
  public final LinearLayout extraInfo;

  @NonNull
  public final RelativeLayout iconForPlace;

  @NonNull
  public final ImageView imgLocationPinUp;

  @NonNull
  public final ScrollView mScrollView;

  @NonNull
  public final LatoRegular manageHead;

  @NonNull
  public final RelativeLayout mapFrame;

  @NonNull
  public final ImageButton mapType;

  @NonNull
  public final RobotoRegularEditText name;

  @NonNull
  public final CustomMediumButton next;

  @NonNull
  public final RelativeLayout notifyAll;

  @NonNull
  public final SwitchCompat notifyAllSwitch;

  @NonNull
  public final FrameLayout progressBarHolder;

  @NonNull
  public final SeekBar radius;

  @NonNull
  public final CustomRegularTextView radiusValue;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final CustomMediumButton saveButton;

  @NonNull
  public final ImageView selectIcon;

  @NonNull
  public final RelativeLayout showOnMap;

  @NonNull
  public final SwitchCompat showPlaceSwitch;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final CustomMediumTextView toolbarTitle;

  /**
   * _localFieldCount goes to ViewDataBinding unchanged, and EditPlaceBindingImpl passes 0. A
   * subclass must supply the views in exactly this order. Several parameters share a type (four
   * RelativeLayout, three CustomMediumButton, two SwitchCompat), so swapping two of them would
   * still compile but would wire the wrong view into a field.
   */
  protected EditPlaceBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView back, CustomRegularTextView box, CustomMediumTextView createdBy,
      CustomMediumButton delete, CustomMediumTextView errorMessage, LinearLayout extraInfo,
      RelativeLayout iconForPlace, ImageView imgLocationPinUp, ScrollView mScrollView,
      LatoRegular manageHead, RelativeLayout mapFrame, ImageButton mapType,
      RobotoRegularEditText name, CustomMediumButton next, RelativeLayout notifyAll,
      SwitchCompat notifyAllSwitch, FrameLayout progressBarHolder, SeekBar radius,
      CustomRegularTextView radiusValue, RecyclerView recyclerView, CustomMediumButton saveButton,
      ImageView selectIcon, RelativeLayout showOnMap, SwitchCompat showPlaceSwitch, Toolbar toolbar,
      CustomMediumTextView toolbarTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.back = back;
    this.box = box;
    this.createdBy = createdBy;
    this.delete = delete;
    this.errorMessage = errorMessage;
    this.extraInfo = extraInfo;
    this.iconForPlace = iconForPlace;
    this.imgLocationPinUp = imgLocationPinUp;
    this.mScrollView = mScrollView;
    this.manageHead = manageHead;
    this.mapFrame = mapFrame;
    this.mapType = mapType;
    this.name = name;
    this.next = next;
    this.notifyAll = notifyAll;
    this.notifyAllSwitch = notifyAllSwitch;
    this.progressBarHolder = progressBarHolder;
    this.radius = radius;
    this.radiusValue = radiusValue;
    this.recyclerView = recyclerView;
    this.saveButton = saveButton;
    this.selectIcon = selectIcon;
    this.showOnMap = showOnMap;
    this.showPlaceSwitch = showPlaceSwitch;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
  }

  /**
   * Builds a tree with no parent: it goes through the two-argument overload, which passes a null
   * parent and false for attaching.
   */
  @NonNull
  public static EditPlaceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * With attachToParent true, the new root is added to parent. With false, parent only shapes the
   * root's layout parameters, and the caller must add the root itself.
   */
  @NonNull
  public static EditPlaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  /**
   * component is handed to the new binding as its data binding component, and the annotation
   * allows null. The cast succeeds only when the binding made for edit_my_place extends this
   * class.
   */
  @Deprecated
  @NonNull
  public static EditPlaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    return (EditPlaceBinding) ViewDataBinding.inflateInternal(inflater, R.layout.edit_my_place, parent, attachToParent, component);
  }

  /**
   * Same as the four-argument form with a null parent and attachToParent false, so the returned
   * root is not attached to any container.
   */
  @Deprecated
  @NonNull
  public static EditPlaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (EditPlaceBinding) ViewDataBinding.inflateInternal(inflater, R.layout.edit_my_place, null, false, component);
  }

  /**
   * Use this for a view already inflated from edit_my_place, for example by setContentView,
   * instead of inflating a second copy.
   */
  public static EditPlaceBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Passes the component, the view and the edit_my_place id to ViewDataBinding.bind and casts the
   * result, so the view must be the root of that same layout.
   */
  @Deprecated
  public static EditPlaceBinding bind(@NonNull View view, @Nullable Object component) {
    return (EditPlaceBinding) ViewDataBinding.bind(component, view, R.layout.edit_my_place);
  }
}
