/*
 * Locates every view of the activity_main layout once and hands each one, cast to its type, to
 * MainScreenBinding. The static sViewsWithIds table maps each view id to a slot in a 23-slot array
 * that ViewDataBinding.mapBindings fills from the root. The private constructor then reads those
 * slots by index. The layout has no binding expressions or variables, so invalidateAll,
 * requestRebind and executeBindings only set and clear a flag, and that flag is read and written
 * under the instance lock.
 */
package com.norvano.family360.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.norvano.family360.R;

public class MainScreenBindingImpl extends MainScreenBinding {

    /**
     * Null because the layout includes no other binding layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;

        // Slots 0 and 1 are absent from this table because drawerLayout and navView are found
        // through the tags they carry, not by id.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.relativeLayout, 2);
        sViewsWithIds.put(R.id.appBar, 3);
        sViewsWithIds.put(R.id.toolbar, 4);
        sViewsWithIds.put(R.id.navi, 5);
        sViewsWithIds.put(R.id.mainActivity_toolbar_title, 6);
        sViewsWithIds.put(R.id.subTitile, 7);
        sViewsWithIds.put(R.id.chat_layout, 8);
        sViewsWithIds.put(R.id.chatButton, 9);
        sViewsWithIds.put(R.id.chat_badge, 10);
        sViewsWithIds.put(R.id.notification_layout, 11);
        sViewsWithIds.put(R.id.notificationIcon, 12);
        sViewsWithIds.put(R.id.badge, 13);
        sViewsWithIds.put(R.id.frame_container, 14);
        sViewsWithIds.put(R.id.menu, 15);
        sViewsWithIds.put(R.id.addMembers, 16);
        sViewsWithIds.put(R.id.joinCircle, 17);
        sViewsWithIds.put(R.id.checkinFab, 18);
        sViewsWithIds.put(R.id.managePlaces, 19);
        sViewsWithIds.put(R.id.settingsFab, 20);
        sViewsWithIds.put(R.id.bottomView, 21);
        sViewsWithIds.put(R.id.progressBarHolder, 22);
    }

    public MainScreenBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 23 is the array size, one past the highest slot (22, for progressBarHolder). If an id is
        // missing from the inflated tree, its slot stays null.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
    }
    private MainScreenBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Example: R.id.menu maps to slot 15, so bindings[15] is cast to FloatingActionMenu and
        // passed as the menu argument. The local field count 0 means no observable fields are
        // tracked.
        super(bindingComponent, root, 0
            , (com.github.clans.fab.FloatingActionButton) bindings[16]
            , (com.google.android.material.appbar.AppBarLayout) bindings[3]
            , (com.norvano.family360.customfonts.CustomRegularTextView) bindings[13]
            , (android.view.View) bindings[21]
            , (com.norvano.family360.customfonts.CustomRegularTextView) bindings[10]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.RelativeLayout) bindings[8]
            , (com.github.clans.fab.FloatingActionButton) bindings[18]
            , (androidx.drawerlayout.widget.DrawerLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[14]
            , (com.github.clans.fab.FloatingActionButton) bindings[17]
            , (com.norvano.family360.customfonts.CustomBoldTextView) bindings[6]
            , (com.github.clans.fab.FloatingActionButton) bindings[19]
            , (com.github.clans.fab.FloatingActionMenu) bindings[15]
            , (com.google.android.material.navigation.NavigationView) bindings[1]
            , (android.view.View) bindings[5]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.RelativeLayout) bindings[11]
            , (android.widget.FrameLayout) bindings[22]
            , (android.widget.RelativeLayout) bindings[2]
            , (com.github.clans.fab.FloatingActionButton) bindings[20]
            , (com.norvano.family360.customfonts.CustomMediumTextView) bindings[7]
            , (com.google.android.material.appbar.MaterialToolbar) bindings[4]
            );
        // Clears the tags that let mapBindings place these two views in slots 0 and 1, once they
        // are no longer needed.
        this.drawerLayout.setTag(null);
        this.navView.setTag(null);
        // Stores this binding on the root so that the binding can be found from the view later.
        setRootTag(root);
        // This runs after the field initializer has set mDirtyFlags to all ones. It replaces that
        // value with the single bit 0x1 and schedules a rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // A nonzero value means a rebind was requested but executeBindings has not yet cleared
            // the flag.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Nothing is stored because the layout declares no variables; the method returns true
        // whatever id it gets.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There is nothing to evaluate, so executing bindings only marks the binding clean.
            mDirtyFlags = 0;
        }
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With zero local fields nothing is observed, so no field change triggers a rebind.
        return false;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
