/*
 * Gives typed access to the views of R.layout.activity_profile_and_circle_settings, covering the
 * user's image, name, contact details, circle list and empty state, and a toolbar. Static
 * factories either inflate that layout or attach to an existing view. Each overload ends in
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with that one layout id, and the shorter
 * overloads supply DataBindingUtil's default component. The result is cast to this abstract type.
 * All seventeen view fields are final and assigned once in the constructor.
 */
package com.norvano.family360.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norvano.family360.R;
import com.norvano.family360.customfonts.CustomBoldTextView;
import com.norvano.family360.customfonts.CustomRegularTextView;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class ProfileBinding extends ViewDataBinding {

  /**
   * ProfileBindingImpl fills this from R.id._locationLabel, and UserName from R.id._userName. The
   * field names drop the leading underscore.
   */
  @NonNull
  public final CustomRegularTextView LocationLabel;

  @NonNull
  public final CustomBoldTextView UserName;

  @NonNull
  public final ImageView back;

  @NonNull
  public final CustomRegularTextView circleNameInToolbar;

  @NonNull
  public final LinearLayout circles;

  @NonNull
  public final ImageView contactIcon;

  @NonNull
  public final CustomRegularTextView contactNumber;

  @NonNull
  public final LinearLayout deleteData;

  @NonNull
  public final ImageView editName;

  @NonNull
  public final CustomRegularTextView email;

  /**
   * A bold text view here, unlike the LinearLayout emptyView of PlaceListBinding.
   */
  @NonNull
  public final CustomBoldTextView emptyView;

  /**
   * A plain ListView, not a RecyclerView, so it takes a ListAdapter.
   */
  @NonNull
  public final ListView listview;

  /**
   * A ProgressBar that shares the header area with userImage, from which it is mapped next in slot
   * order.
   */
  @NonNull
  public final ProgressBar loadingImage;

  /**
   * rl is the layout's root: ProfileBindingImpl passes it bindings[0], the root slot.
   */
  @NonNull
  public final LinearLayout rl;

  @NonNull
  public final CustomRegularTextView robotoBold6;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final CircleImageView userImage;

  /**
   * Views arrive positionally in alphabetical field order, not layout order. Five are
   * CustomRegularTextView, three ImageView and three LinearLayout, so swapping same-typed
   * parameters would compile yet bind the wrong view.
   */
  protected ProfileBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CustomRegularTextView LocationLabel, CustomBoldTextView UserName, ImageView back,
      CustomRegularTextView circleNameInToolbar, LinearLayout circles, ImageView contactIcon,
      CustomRegularTextView contactNumber, LinearLayout deleteData, ImageView editName,
      CustomRegularTextView email, CustomBoldTextView emptyView, ListView listview,
      ProgressBar loadingImage, LinearLayout rl, CustomRegularTextView robotoBold6, Toolbar toolbar,
      CircleImageView userImage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.LocationLabel = LocationLabel;
    this.UserName = UserName;
    this.back = back;
    this.circleNameInToolbar = circleNameInToolbar;
    this.circles = circles;
    this.contactIcon = contactIcon;
    this.contactNumber = contactNumber;
    this.deleteData = deleteData;
    this.editName = editName;
    this.email = email;
    this.emptyView = emptyView;
    this.listview = listview;
    this.loadingImage = loadingImage;
    this.rl = rl;
    this.robotoBold6 = robotoBold6;
    this.toolbar = toolbar;
    this.userImage = userImage;
  }

  @NonNull
  public static ProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Goes through the two-argument overload, giving a detached view with a null parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // As with LayoutInflater, a non-null root with attachToRoot false only supplies layout params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast holds only because ViewDataBinding picks the binding class by this layout id.
    return (ProfileBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_profile_and_circle_settings, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and attachToRoot false leave the inflated tree unattached.
    return (ProfileBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_profile_and_circle_settings, null, false, component);
  }

  public static ProfileBinding bind(@NonNull View view) {
    // Supplies the default component, matching the inflate overloads.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ProfileBinding bind(@NonNull View view, @Nullable Object component) {
    // view must be the root of activity_profile_and_circle_settings, since the lookup is keyed on
    // that layout id.
    return (ProfileBinding)ViewDataBinding.bind(component, view, R.layout.activity_profile_and_circle_settings);
  }
}
