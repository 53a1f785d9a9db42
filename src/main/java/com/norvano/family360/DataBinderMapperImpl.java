/*
 * Tells the data-binding library which binding class to build for each layout in this module. A
 * static table turns an R.layout id into a small local constant. getDataBinder switches on that
 * constant, checks that the root view's tag names the same layout, and constructs the matching
 * binding. getLayoutId works the other way, from a tag string to the R.layout id, through a nested
 * map. Layouts it does not know are handed on to the library mapper returned by
 * collectDependencies.
 */
package com.norvano.family360;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.norvano.family360.databinding.AdminBindingImpl;
import com.norvano.family360.databinding.ChildAccountSetupBindingImpl;
import com.norvano.family360.databinding.ChildSignupBindingImpl;
import com.norvano.family360.databinding.EditPlaceBindingImpl;
import com.norvano.family360.databinding.EditUserInfoBindingImpl;
import com.norvano.family360.databinding.FreeTrialBindingImpl;
import com.norvano.family360.databinding.FullScreenNotifBindingImpl;
import com.norvano.family360.databinding.GFABindingImpl;
import com.norvano.family360.databinding.HistoryBindingImpl;
import com.norvano.family360.databinding.MainScreenBindingImpl;
import com.norvano.family360.databinding.MapBindingImpl;
import com.norvano.family360.databinding.NewUserCircleBindingImpl;
import com.norvano.family360.databinding.PlaceListBindingImpl;
import com.norvano.family360.databinding.ProfileBindingImpl;
import com.norvano.family360.databinding.PurchasesBindingImpl;
import com.norvano.family360.databinding.SSBindingImpl;
import com.norvano.family360.databinding.SettingsBindingImpl;
import com.norvano.family360.databinding.SpaceBindingImpl;
import com.norvano.family360.databinding.SubscribersBindingImpl;
import com.norvano.family360.databinding.SubscriptionBindingImpl;
import com.norvano.family360.databinding.TempBindingImpl;
import com.norvano.family360.databinding.TrackActivityBindingImpl;
import com.norvano.family360.databinding.UserInfoBindingImpl;
import com.norvano.family360.databinding.XSBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * The local layout constants run from 1 to 24 with no zero. SparseIntArray.get returns 0 for a
   * missing key, so 0 can mean "not a layout of this module". A new layout needs the next unused
   * number, an entry in both lookup tables and a case in getDataBinder.
   */
  private static final int LAYOUT_ACTIVITYADMINSCREEN = 1;

  private static final int LAYOUT_ACTIVITYCHILDACCOUNTSETUP = 2;

  private static final int LAYOUT_ACTIVITYCHILDSIGNIN = 3;

  private static final int LAYOUT_ACTIVITYCREATEORJOINCIRCLE = 4;

  private static final int LAYOUT_ACTIVITYEDITUSERINFO = 5;

  private static final int LAYOUT_ACTIVITYFULLSCREEN = 6;

  private static final int LAYOUT_ACTIVITYGIVEFREEACCESS = 7;

  private static final int LAYOUT_ACTIVITYMAIN = 8;

  private static final int LAYOUT_ACTIVITYPLACES = 9;

  private static final int LAYOUT_ACTIVITYPROFILEANDCIRCLESETTINGS = 10;

  private static final int LAYOUT_ACTIVITYSAMSUNGSUPPORT = 11;

  private static final int LAYOUT_ACTIVITYSEEONMAP = 12;

  private static final int LAYOUT_ACTIVITYSTARTLIMITEDTRIAL = 13;

  private static final int LAYOUT_ACTIVITYSUBSCRIBERSLIST = 14;

  private static final int LAYOUT_ACTIVITYTEMPSCREEN = 15;

  private static final int LAYOUT_ACTIVITYTRACK = 16;

  private static final int LAYOUT_ACTIVITYUSERINFOFORADMIN = 17;

  private static final int LAYOUT_ACTIVITYXIAOMISUPPORT = 18;

  private static final int LAYOUT_EDITMYPLACE = 19;

  private static final int LAYOUT_FRAGMENTCIRCLEMAP = 20;

  private static final int LAYOUT_FRAGMENTCIRCLESPACE = 21;

  private static final int LAYOUT_PURCHASESSCREEN = 22;

  private static final int LAYOUT_SETTINGS = 23;

  private static final int LAYOUT_SUBSCRIPTIONS = 24;

  /**
   * Sized for the 24 layouts put in below. Keys are R.layout resource ids and values are the local
   * constants that getDataBinder switches on.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(24);

  static {
    // Each resource id appears once; putting the same id twice would overwrite the earlier
    // constant.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.norvano.family360.R.layout.activity_admin_screen, LAYOUT_ACTIVITYADMINSCREEN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.norvano.family360.R.layout.activity_child_account_setup, LAYOUT_ACTIVITYCHILDACCOUNTSETUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.norvano.family360.R.layout.activity_child_signin, LAYOUT_ACTIVITYCHILDSIGNIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.norvano.family360.R.layout.activity_create_or_join_circle, LAYOUT_ACTIVITYCREATEORJOINCIRCLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.norvano.family360.R.layout.activity_edit_user_info, LAYOUT_ACTIVITYEDITUSERINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.norvano.family360.R.layout.activity_full_screen, LAYOUT_ACTIVITYFULLSCREEN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.norvano.family360.R.layout.activity_give_free_access, LAYOUT_ACTIVITYGIVEFREEACCESS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.norvano.family360.R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.norvano.family360.R.layout.activity_places, LAYOUT_ACTIVITYPLACES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.norvano.family360.R.layout.activity_profile_and_circle_settings, LAYOUT_ACTIVITYPROFILEANDCIRCLESETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.norvano.family360.R.layout.activity_samsung_support, LAYOUT_ACTIVITYSAMSUNGSUPPORT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.norvano.family360.R.layout.activity_see_on_map, LAYOUT_ACTIVITYSEEONMAP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.norvano.family360.R.layout.activity_start_limited_trial, LAYOUT_ACTIVITYSTARTLIMITEDTRIAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.norvano.family360.R.layout.activity_subscribers_list, LAYOUT_ACTIVITYSUBSCRIBERSLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.norvano.family360.R.layout.activity_temp_screen, LAYOUT_ACTIVITYTEMPSCREEN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.norvano.family360.R.layout.activity_track, LAYOUT_ACTIVITYTRACK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.norvano.family360.R.layout.activity_user_info_for_admin, LAYOUT_ACTIVITYUSERINFOFORADMIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.norvano.family360.R.layout.activity_xiaomi_support, LAYOUT_ACTIVITYXIAOMISUPPORT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.norvano.family360.R.layout.edit_my_place, LAYOUT_EDITMYPLACE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.norvano.family360.R.layout.fragment_circle_map, LAYOUT_FRAGMENTCIRCLEMAP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.norvano.family360.R.layout.fragment_circle_space, LAYOUT_FRAGMENTCIRCLESPACE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.norvano.family360.R.layout.purchases_screen, LAYOUT_PURCHASESSCREEN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.norvano.family360.R.layout.settings, LAYOUT_SETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.norvano.family360.R.layout.subscriptions, LAYOUT_SUBSCRIPTIONS);
  }

  /**
   * Returns the base-adapters mapper from the library. The data-binding runtime asks it about
   * layouts and BR ids that this mapper does not handle.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Only BR id 0 ("_all") is known. Any other id returns null from the SparseArray.
   */
  @Override
  public String convertBrIdToString(int localId) {
    return InnerBrLookup.brNames.get(localId);
  }

  /**
   * Builds the binding for a single-root layout. For example, R.layout.settings maps to 23, and a
   * root tagged "layout/settings_0" yields a SettingsBindingImpl. A layout not in the table
   * returns null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Gives 0 for any id not put into the table above, and the check below treats that as a layout
    // of another module.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // The layout's root view must carry its "layout/<name>_0" tag; a null tag here means the
      // view did not come from a layout handled here.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Every case follows the same rule. A matching tag constructs the binding, and any other tag
      // throws IllegalArgumentException with the tag received, instead of building the wrong
      // binding for the view.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYADMINSCREEN: {
          if ("layout/activity_admin_screen_0".equals(tag)) {
            return new AdminBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_admin_screen is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCHILDACCOUNTSETUP: {
          if ("layout/activity_child_account_setup_0".equals(tag)) {
            return new ChildAccountSetupBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_child_account_setup is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCHILDSIGNIN: {
          // Binding class names do not always follow layout names: this layout produces
          // ChildSignupBindingImpl.
          if ("layout/activity_child_signin_0".equals(tag)) {
            return new ChildSignupBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_child_signin is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCREATEORJOINCIRCLE: {
          // This layout produces NewUserCircleBindingImpl, whose name does not follow the layout
          // name.
          if ("layout/activity_create_or_join_circle_0".equals(tag)) {
            return new NewUserCircleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_create_or_join_circle is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYEDITUSERINFO: {
          if ("layout/activity_edit_user_info_0".equals(tag)) {
            return new EditUserInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_edit_user_info is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYFULLSCREEN: {
          if ("layout/activity_full_screen_0".equals(tag)) {
            return new FullScreenNotifBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_full_screen is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYGIVEFREEACCESS: {
          if ("layout/activity_give_free_access_0".equals(tag)) {
            return new GFABindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_give_free_access is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMAIN: {
          if ("layout/activity_main_0".equals(tag)) {
            return new MainScreenBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPLACES: {
          if ("layout/activity_places_0".equals(tag)) {
            return new PlaceListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_places is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPROFILEANDCIRCLESETTINGS: {
          if ("layout/activity_profile_and_circle_settings_0".equals(tag)) {
            return new ProfileBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_profile_and_circle_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSAMSUNGSUPPORT: {
          if ("layout/activity_samsung_support_0".equals(tag)) {
            return new SSBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_samsung_support is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSEEONMAP: {
          // This layout produces HistoryBindingImpl, whose name does not follow the layout name.
          if ("layout/activity_see_on_map_0".equals(tag)) {
            return new HistoryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_see_on_map is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSTARTLIMITEDTRIAL: {
          if ("layout/activity_start_limited_trial_0".equals(tag)) {
            return new FreeTrialBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_start_limited_trial is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSUBSCRIBERSLIST: {
          if ("layout/activity_subscribers_list_0".equals(tag)) {
            return new SubscribersBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_subscribers_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYTEMPSCREEN: {
          if ("layout/activity_temp_screen_0".equals(tag)) {
            return new TempBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_temp_screen is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYTRACK: {
          if ("layout/activity_track_0".equals(tag)) {
            return new TrackActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_track is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYUSERINFOFORADMIN: {
          if ("layout/activity_user_info_for_admin_0".equals(tag)) {
            return new UserInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_user_info_for_admin is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYXIAOMISUPPORT: {
          if ("layout/activity_xiaomi_support_0".equals(tag)) {
            return new XSBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_xiaomi_support is invalid. Received: " + tag);
        }
        case  LAYOUT_EDITMYPLACE: {
          if ("layout/edit_my_place_0".equals(tag)) {
            return new EditPlaceBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for edit_my_place is invalid. Received: " + tag);
        }
        // The two fragment layouts below are checked the same way as the activity layouts.
        case  LAYOUT_FRAGMENTCIRCLEMAP: {
          if ("layout/fragment_circle_map_0".equals(tag)) {
            return new MapBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_circle_map is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCIRCLESPACE: {
          if ("layout/fragment_circle_space_0".equals(tag)) {
            return new SpaceBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_circle_space is invalid. Received: " + tag);
        }
        case  LAYOUT_PURCHASESSCREEN: {
          if ("layout/purchases_screen_0".equals(tag)) {
            return new PurchasesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for purchases_screen is invalid. Received: " + tag);
        }
        case  LAYOUT_SETTINGS: {
          if ("layout/settings_0".equals(tag)) {
            return new SettingsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for settings is invalid. Received: " + tag);
        }
        case  LAYOUT_SUBSCRIPTIONS: {
          if ("layout/subscriptions_0".equals(tag)) {
            return new SubscriptionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for subscriptions is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is not in INTERNAL_LAYOUT_ID_LOOKUP; a known layout either
    // returns from its case or throws.
    return null;
  }

  /**
   * Maps a root tag back to its R.layout id. For example, "layout/activity_main_0" gives
   * R.layout.activity_main.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag and an unknown tag both give 0, so callers cannot tell the two apart.
    if (tag == null) {
      return 0;
    }
    // The lookup needs an exact match, so a tag with a different suffix than "_0" is not found and
    // 0 is returned.
    Integer tmpVal = InnerLayoutIdLookup.layoutIdByName.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Handles layouts inflated with several root views. If the array is null or empty it returns
   * null. For a known layout it only requires the first view's tag to be non-null. Every path that
   * does not throw returns null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is read; the other views in the array are not examined.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * A nested holder class, so the table is built only when convertBrIdToString is first called.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> brNames = new SparseArray<String>(1);

    static {
      // Id 0 is the "_all" id, the only BR name this module registers.
      brNames.put(0, "_all");
    }
  }

  /**
   * A nested holder class, so Java builds this map on the first getLayoutId call and not when the
   * mapper is loaded.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> layoutIdByName = new HashMap<String, Integer>(24);

    static {
      // Each key must equal the tag string checked in the matching getDataBinder case, or the two
      // lookups will disagree for that layout.
      layoutIdByName.put("layout/activity_admin_screen_0", com.norvano.family360.R.layout.activity_admin_screen);
      layoutIdByName.put("layout/activity_child_account_setup_0", com.norvano.family360.R.layout.activity_child_account_setup);
      layoutIdByName.put("layout/activity_child_signin_0", com.norvano.family360.R.layout.activity_child_signin);
      layoutIdByName.put("layout/activity_create_or_join_circle_0", com.norvano.family360.R.layout.activity_create_or_join_circle);
      layoutIdByName.put("layout/activity_edit_user_info_0", com.norvano.family360.R.layout.activity_edit_user_info);
      layoutIdByName.put("layout/activity_full_screen_0", com.norvano.family360.R.layout.activity_full_screen);
      layoutIdByName.put("layout/activity_give_free_access_0", com.norvano.family360.R.layout.activity_give_free_access);
      layoutIdByName.put("layout/activity_main_0", com.norvano.family360.R.layout.activity_main);
      layoutIdByName.put("layout/activity_places_0", com.norvano.family360.R.layout.activity_places);
      layoutIdByName.put("layout/activity_profile_and_circle_settings_0", com.norvano.family360.R.layout.activity_profile_and_circle_settings);
      layoutIdByName.put("layout/activity_samsung_support_0", com.norvano.family360.R.layout.activity_samsung_support);
      layoutIdByName.put("layout/activity_see_on_map_0", com.norvano.family360.R.layout.activity_see_on_map);
      layoutIdByName.put("layout/activity_start_limited_trial_0", com.norvano.family360.R.layout.activity_start_limited_trial);
      layoutIdByName.put("layout/activity_subscribers_list_0", com.norvano.family360.R.layout.activity_subscribers_list);
      layoutIdByName.put("layout/activity_temp_screen_0", com.norvano.family360.R.layout.activity_temp_screen);
      layoutIdByName.put("layout/activity_track_0", com.norvano.family360.R.layout.activity_track);
      layoutIdByName.put("layout/activity_user_info_for_admin_0", com.norvano.family360.R.layout.activity_user_info_for_admin);
      layoutIdByName.put("layout/activity_xiaomi_support_0", com.norvano.family360.R.layout.activity_xiaomi_support);
      layoutIdByName.put("layout/edit_my_place_0", com.norvano.family360.R.layout.edit_my_place);
      layoutIdByName.put("layout/fragment_circle_map_0", com.norvano.family360.R.layout.fragment_circle_map);
      layoutIdByName.put("layout/fragment_circle_space_0", com.norvano.family360.R.layout.fragment_circle_space);
      layoutIdByName.put("layout/purchases_screen_0", com.norvano.family360.R.layout.purchases_screen);
      layoutIdByName.put("layout/settings_0", com.norvano.family360.R.layout.settings);
      layoutIdByName.put("layout/subscriptions_0", com.norvano.family360.R.layout.subscriptions);
    }
  }
}
