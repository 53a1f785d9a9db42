/*
 * Connects the track screen's layout to the binding base class. It finds 32 views by id and passes
 * them to the base constructor, and keeps the root CoordinatorLayout in a field of its own. The
 * static table gives each view id a slot in the array that ViewDataBinding.mapBindings fills, with
 * slot 0 holding the root. The private constructor casts each slot to the type its parameter
 * expects. The layout binds no variables or expressions, so the dirty flag only records that a
 * rebind is pending.
 */
package com.norvano.family360.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;
import com.norvano.family360.R;
import com.norvano.family360.customfonts.CustomMediumButton;
import com.norvano.family360.customfonts.CustomMediumTextView;
import com.norvano.family360.customfonts.CustomRegularTextView;

public class TrackActivityBindingImpl extends TrackActivityBinding {

    /**
     * There are no included layouts, so mapBindings receives null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final CoordinatorLayout rootView;
    private long mDirtyFlags;

    static {
        sIncludes = null;
        // Each slot number must match the index read in the private constructor. If one changes
        // without the other, a field gets the wrong view or the cast throws ClassCastException.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.slider, 1);
        sViewsWithIds.put(R.id.rl, 2);
        sViewsWithIds.put(R.id.miniModeAwayDistance, 3);
        sViewsWithIds.put(R.id.distance_away_mini, 4);
        sViewsWithIds.put(R.id.toolbar, 5);
        sViewsWithIds.put(R.id.back, 6);
        sViewsWithIds.put(R.id.titleText, 7);
        sViewsWithIds.put(R.id.extra_info, 8);
        sViewsWithIds.put(R.id.myImage, 9);
        sViewsWithIds.put(R.id.myDistance, 10);
        sViewsWithIds.put(R.id.otherDistanceSection, 11);
        sViewsWithIds.put(R.id.otherImage, 12);
        sViewsWithIds.put(R.id.othersDistance, 13);
        sViewsWithIds.put(R.id.zoom_out, 14);
        sViewsWithIds.put(R.id.card, 15);
        sViewsWithIds.put(R.id.changeDestination, 16);
        sViewsWithIds.put(2131296568, 17);
        sViewsWithIds.put(2131296550, 18);
        sViewsWithIds.put(R.id.dismissInfoCard, 19);
        sViewsWithIds.put(R.id.InfoCard, 20);
        sViewsWithIds.put(R.id.infoText, 21);
        sViewsWithIds.put(R.id.dismiss, 22);
        sViewsWithIds.put(R.id.trackStatus, 23);
        sViewsWithIds.put(R.id.action_buttons, 24);
        sViewsWithIds.put(R.id.updateFrequency, 25);
        sViewsWithIds.put(R.id.delete, 26);
        sViewsWithIds.put(R.id.map_type, 27);
        sViewsWithIds.put(R.id.chat, 28);
        sViewsWithIds.put(R.id.addNewPlace, 29);
        sViewsWithIds.put(R.id.miniModeInfo, 30);
        sViewsWithIds.put(R.id.name_mini, 31);
        sViewsWithIds.put(R.id.address_mini, 32);
    }

    public TrackActivityBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has 33 entries: the root in slot 0 plus slots 1 to 32 from sViewsWithIds.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 33, sIncludes, sViewsWithIds));
    }

    private TrackActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Example: R.id.InfoCard is registered as slot 20, so bindings[20] is cast to CardView and
        // passed as the first view argument. The 0 before it is the observed-field count given to
        // ViewDataBinding.
        super(bindingComponent, root, 0, (CardView) bindings[20], (LinearLayout) bindings[24], (ImageButton) bindings[29], (CustomMediumTextView) bindings[32], (ImageView) bindings[6], (MaterialCardView) bindings[15], (CustomRegularTextView) bindings[16], (ImageButton) bindings[28], (ImageButton) bindings[26], (ImageView) bindings[22], (ImageView) bindings[19], (CustomMediumTextView) bindings[18], (CustomMediumTextView) bindings[4], (CustomMediumTextView) bindings[17], (LinearLayout) bindings[8], (CustomRegularTextView) bindings[21], (ImageButton) bindings[27], (CardView) bindings[3], (CardView) bindings[30], (CustomRegularTextView) bindings[10], (ImageView) bindings[9], (CustomMediumTextView) bindings[31], (LinearLayout) bindings[11], (ImageView) bindings[12], (CustomRegularTextView) bindings[13], (RelativeLayout) bindings[2], (View) bindings[1], (CustomMediumTextView) bindings[7], (Toolbar) bindings[5], (CustomMediumButton) bindings[23], (ImageButton) bindings[25], (ImageButton) bindings[14]);
        // Any non-zero value counts as pending. invalidateAll then overwrites this with 1.
        this.mDirtyFlags = -1;
        this.rootView = (CoordinatorLayout) bindings[0];
        this.rootView.setTag(null);
        setRootTag(root);
        this.invalidateAll();
    }

    @Override
    protected void executeBindings() {
        // There are no expressions to evaluate, so a pass only clears the flag. The lock matches
        // the ones in hasPendingBindings and invalidateAll, so a write on one thread is seen on
        // another.
        synchronized (this) {
            this.mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The flag is set before requestRebind, so hasPendingBindings reports true until the
            // requested pass reaches executeBindings.
            this.mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no change ever triggers a rebind.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object object) {
        // The layout declares no variables. Any id and value are accepted, nothing is stored, and
        // the result is true.
        return true;
    }
}
