/*
 * Abstract handle for R.layout.activity_track that exposes thirty-two views as public final typed
 * fields, among them cards, image buttons, text views, a toolbar and a button. The concrete
 * binding finds the views and passes them to the protected constructor, which stores each one
 * once. The static inflate and bind overloads fill in the default binding component when none is
 * given. They then delegate to ViewDataBinding and cast the returned concrete binding to this
 * type.
 */
package com.norvano.family360.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;
import com.norvano.family360.R;
import com.norvano.family360.customfonts.CustomMediumButton;
import com.norvano.family360.customfonts.CustomMediumTextView;
import com.norvano.family360.customfonts.CustomRegularTextView;

/**
 * Typed handle for activity_track. Its fields are set once and never reassigned. The root view has
 * no field in this class.
 */
public abstract class TrackActivityBinding extends ViewDataBinding {
  /**
   * It is the only capitalised field, which is why it heads the ASCII-ordered constructor list
   * ahead of actionButtons.
   */
  @NonNull
  public final CardView InfoCard;

  @NonNull
  public final LinearLayout actionButtons;

  @NonNull
  public final ImageButton addNewPlace;

  @NonNull
  public final CustomMediumTextView addressMini;

  @NonNull
  public final ImageView back;

  /**
   * A Material Components card, unlike the plain CardView fields such as InfoCard and
   * miniModeInfo.
   */
  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final CustomRegularTextView changeDestination;

  @NonNull
  public final ImageButton chat;

  @NonNull
  public final ImageButton delete;

  @NonNull
  public final ImageView dismiss;

  @NonNull
  public final ImageView dismissInfoCard;

  @NonNull
  public final CustomMediumTextView distance;

  @NonNull
  public final CustomMediumTextView distanceAwayMini;

  @NonNull
  public final CustomMediumTextView duration;

  @NonNull
  public final LinearLayout extraInfo;

  @NonNull
  public final CustomRegularTextView infoText;

  @NonNull
  public final ImageButton mapType;

  @NonNull
  public final CardView miniModeAwayDistance;

  @NonNull
  public final CardView miniModeInfo;

  @NonNull
  public final CustomRegularTextView myDistance;

  @NonNull
  public final ImageView myImage;

  @NonNull
  public final CustomMediumTextView nameMini;

  @NonNull
  public final LinearLayout otherDistanceSection;

  @NonNull
  public final ImageView otherImage;

  @NonNull
  public final CustomRegularTextView othersDistance;

  @NonNull
  public final RelativeLayout rl;

  /**
   * Typed as a plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View slider;

  @NonNull
  public final CustomMediumTextView titleText;

  /**
   * This is the AndroidX AppCompat Toolbar, not the framework android.widget.Toolbar, so a cast to
   * the framework class would fail.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final CustomMediumButton trackStatus;

  @NonNull
  public final ImageButton updateFrequency;

  @NonNull
  public final ImageButton zoomOut;

  /**
   * Parameters after _localFieldCount follow the field names in ASCII order.
   */
  protected TrackActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CardView InfoCard,
      LinearLayout actionButtons,
      ImageButton addNewPlace,
      CustomMediumTextView addressMini,
      ImageView back,
      MaterialCardView card,
      CustomRegularTextView changeDestination,
      ImageButton chat,
      ImageButton delete,
      ImageView dismiss,
      ImageView dismissInfoCard,
      CustomMediumTextView distance,
      CustomMediumTextView distanceAwayMini,
      CustomMediumTextView duration,
      LinearLayout extraInfo,
      CustomRegularTextView infoText,
      ImageButton mapType,
      CardView miniModeAwayDistance,
      CardView miniModeInfo,
      CustomRegularTextView myDistance,
      ImageView myImage,
      CustomMediumTextView nameMini,
      LinearLayout otherDistanceSection,
      ImageView otherImage,
      CustomRegularTextView othersDistance,
      RelativeLayout rl,
      View slider,
      CustomMediumTextView titleText,
      Toolbar toolbar,
      CustomMediumButton trackStatus,
      ImageButton updateFrequency,
      ImageButton zoomOut) {
    // Each view argument is stored exactly as passed, without a null check, because @NonNull is
    // only an annotation and is not enforced here. Adding a view to the layout therefore needs a
    // new field, parameter and assignment together.
    super(_bindingComponent, _root, _localFieldCount);
    this.InfoCard = InfoCard;
    this.actionButtons = actionButtons;
    this.addNewPlace = addNewPlace;
    this.addressMini = addressMini;
    this.back = back;
    this.card = card;
    this.changeDestination = changeDestination;
    this.chat = chat;
    this.delete = delete;
    this.dismiss = dismiss;
    this.dismissInfoCard = dismissInfoCard;
    this.distance = distance;
    this.distanceAwayMini = distanceAwayMini;
    this.duration = duration;
    this.extraInfo = extraInfo;
    this.infoText = infoText;
    this.mapType = mapType;
    this.miniModeAwayDistance = miniModeAwayDistance;
    this.miniModeInfo = miniModeInfo;
    this.myDistance = myDistance;
    this.myImage = myImage;
    this.nameMini = nameMini;
    this.otherDistanceSection = otherDistanceSection;
    this.otherImage = otherImage;
    this.othersDistance = othersDistance;
    this.rl = rl;
    this.slider = slider;
    this.titleText = titleText;
    this.toolbar = toolbar;
    this.trackStatus = trackStatus;
    this.updateFrequency = updateFrequency;
    this.zoomOut = zoomOut;
  }

  @NonNull
  public static TrackActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // The shortest path uses the default component, no parent and no attachment, and ends at the
    // overload that passes null and false to inflateInternal.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static TrackActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Same as the four-argument overload, with DataBindingUtil's default component filled in.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static TrackActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // If attachToRoot is true, the new view is added to root; if it is false and root is non-null,
    // root only lends its layout params.
    return (TrackActivityBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_track, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static TrackActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the result stands alone until the caller adds it somewhere.
    return (TrackActivityBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_track, null, false, component);
  }

  public static TrackActivityBinding bind(@NonNull View view) {
    // Use this for a view that was already inflated from R.layout.activity_track by other means.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static TrackActivityBinding bind(@NonNull View view, @Nullable Object component) {
    // ViewDataBinding.bind looks up the binding for this view and layout id, and the cast assumes
    // that binding belongs to this layout.
    return (TrackActivityBinding) ViewDataBinding.bind(component, view, R.layout.activity_track);
  }
}
