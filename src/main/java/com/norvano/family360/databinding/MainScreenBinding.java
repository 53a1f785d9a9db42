/*
 * Gives typed, final references to the views of the activity_main layout, so callers reach them
 * without looking them up by id. Every static inflate and bind overload ends in
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with R.layout.activity_main, and the
 * result is cast to this type. That cast needs the layout to resolve to a subclass such as
 * MainScreenBindingImpl. The overloads without a component argument supply
 * DataBindingUtil.getDefaultComponent(). The view fields are set once in the constructor, which a
 * subclass calls after it has located each view.
 */
package com.norvano.family360.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.navigation.NavigationView;
import com.norvano.family360.R;
import com.norvano.family360.customfonts.CustomBoldTextView;
import com.norvano.family360.customfonts.CustomMediumTextView;
import com.norvano.family360.customfonts.CustomRegularTextView;

/**
 * Abstract because a subclass does the work of locating the views; this type only stores them and
 * provides the static entry points.
 */
public abstract class MainScreenBinding extends ViewDataBinding {
  @NonNull
  public final FloatingActionButton addMembers;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final CustomRegularTextView badge;

  @NonNull
  public final View bottomView;

  @NonNull
  public final CustomRegularTextView chatBadge;

  @NonNull
  public final ImageView chatButton;

  @NonNull
  public final RelativeLayout chatLayout;

  @NonNull
  public final FloatingActionButton checkinFab;

  /**
   * In MainScreenBindingImpl this is the layout root, filled from slot 0 of the located views.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final LinearLayout frameContainer;

  @NonNull
  public final FloatingActionButton joinCircle;

  @NonNull
  public final CustomBoldTextView mainActivityToolbarTitle;

  @NonNull
  public final FloatingActionButton managePlaces;

  @NonNull
  public final FloatingActionMenu menu;

  /**
   * MainScreenBindingImpl fills this from slot 1, which, like slot 0, is found through a tag
   * rather than through the id table.
   */
  @NonNull
  public final NavigationView navView;

  @NonNull
  public final View navi;

  @NonNull
  public final ImageView notificationIcon;

  @NonNull
  public final RelativeLayout notificationLayout;

  @NonNull
  public final FrameLayout progressBarHolder;

  @NonNull
  public final RelativeLayout relativeLayout;

  @NonNull
  public final FloatingActionButton settingsFab;

  @NonNull
  public final CustomMediumTextView subTitile;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * _localFieldCount tells the base class how many observable fields to track, and
   * MainScreenBindingImpl passes 0. The view arguments follow the field order, not the slot order
   * of the located views, so a subclass must match each argument by type and position.
   */
  protected MainScreenBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FloatingActionButton addMembers, AppBarLayout appBar, CustomRegularTextView badge,
      View bottomView, CustomRegularTextView chatBadge, ImageView chatButton,
      RelativeLayout chatLayout, FloatingActionButton checkinFab, DrawerLayout drawerLayout,
      LinearLayout frameContainer, FloatingActionButton joinCircle,
      CustomBoldTextView mainActivityToolbarTitle, FloatingActionButton managePlaces,
      FloatingActionMenu menu, NavigationView navView, View navi, ImageView notificationIcon,
      RelativeLayout notificationLayout, FrameLayout progressBarHolder,
      RelativeLayout relativeLayout, FloatingActionButton settingsFab, CustomMediumTextView subTitile,
      MaterialToolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addMembers = addMembers;
    this.appBar = appBar;
    this.badge = badge;
    this.bottomView = bottomView;
    this.chatBadge = chatBadge;
    this.chatButton = chatButton;
    this.chatLayout = chatLayout;
    this.checkinFab = checkinFab;
    this.drawerLayout = drawerLayout;
    this.frameContainer = frameContainer;
    this.joinCircle = joinCircle;
    this.mainActivityToolbarTitle = mainActivityToolbarTitle;
    this.managePlaces = managePlaces;
    this.menu = menu;
    this.navView = navView;
    this.navi = navi;
    this.notificationIcon = notificationIcon;
    this.notificationLayout = notificationLayout;
    this.progressBarHolder = progressBarHolder;
    this.relativeLayout = relativeLayout;
    this.settingsFab = settingsFab;
    this.subTitile = subTitile;
    this.toolbar = toolbar;
  }

  @NonNull
  public static MainScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The tree is added to root only when attachToRoot is true. With false, root only lends layout
    // parameters and the tree stays detached, as with LayoutInflater.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MainScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Behaves like inflating with a null root and attachToRoot false, so the returned tree has no
    // parent and no layout parameters taken from one.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MainScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast holds only because inflateInternal returns the binding registered for
    // R.layout.activity_main.
    return (MainScreenBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_main, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static MainScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (MainScreenBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_main, null, false, component);
  }

  /**
   * view must be the root of a tree inflated from activity_main, because that fixed layout id is
   * what gets passed on.
   */
  public static MainScreenBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MainScreenBinding bind(@NonNull View view, @Nullable Object component) {
    return (MainScreenBinding) ViewDataBinding.bind(component, view, R.layout.activity_main);
  }
}
