/*
 * Concrete binding for the edit_my_place layout. The public constructor walks the inflated tree
 * once with ViewDataBinding.mapBindings, using a static table from view id to slot number. It then
 * casts the resulting array slot by slot into the EditPlaceBinding constructor. No variables or
 * observable fields are handled, so all binding state is one long flag guarded by the instance
 * lock: invalidateAll sets it and asks for a rebind, and executeBindings resets it.
 */
package com.norvano.family360.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.norvano.family360.R;

public class EditPlaceBindingImpl extends EditPlaceBinding  {

    /**
     * Null, so mapBindings collects no bindings for included layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Gives each view id its slot in the array from mapBindings, leaving slot 0 for the root.
        // For example, R.id.radius maps to 12, and the private constructor casts bindings[12] to
        // SeekBar for the radius field. Any slot changed here must also be changed in that cast.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.back, 2);
        sViewsWithIds.put(R.id.toolbarTitle, 3);
        sViewsWithIds.put(R.id.next, 4);
        sViewsWithIds.put(R.id.extra_info, 5);
        sViewsWithIds.put(R.id.mapFrame, 6);
        sViewsWithIds.put(R.id.box, 7);
        sViewsWithIds.put(R.id.imgLocationPinUp, 8);
        sViewsWithIds.put(R.id.map_type, 9);
        sViewsWithIds.put(R.id.progressBarHolder, 10);
        sViewsWithIds.put(R.id.errorMessage, 11);
        sViewsWithIds.put(R.id.radius, 12);
        sViewsWithIds.put(R.id.radiusValue, 13);
        sViewsWithIds.put(R.id.name, 14);
        sViewsWithIds.put(R.id.iconForPlace, 15);
        sViewsWithIds.put(R.id.selectIcon, 16);
        sViewsWithIds.put(R.id.showOnMap, 17);
        sViewsWithIds.put(R.id.showPlaceSwitch, 18);
        sViewsWithIds.put(R.id.notifyAll, 19);
        sViewsWithIds.put(R.id.notifyAllSwitch, 20);
        sViewsWithIds.put(R.id.manageHead, 21);
        sViewsWithIds.put(R.id.recyclerView, 22);
        sViewsWithIds.put(R.id.saveButton, 23);
        sViewsWithIds.put(R.id.delete, 24);
        sViewsWithIds.put(R.id.createdBy, 25);
    }

    public EditPlaceBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 26 is the array size: slots 1 to 25 from the table plus slot 0 for the root. A smaller
        // size would leave no room for the highest slot.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 26, sIncludes, sViewsWithIds));
    }
    /**
     * Views are picked by slot, not by id. bindings[0] is the root and becomes mScrollView, so the
     * layout root must be a ScrollView or this cast throws ClassCastException. The root's tag is
     * then cleared before setRootTag stores the binding.
     */
    private EditPlaceBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (com.norvano.family360.customfonts.CustomRegularTextView) bindings[7]
            , (com.norvano.family360.customfonts.CustomMediumTextView) bindings[25]
            , (com.norvano.family360.customfonts.CustomMediumButton) bindings[24]
            , (com.norvano.family360.customfonts.CustomMediumTextView) bindings[11]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.RelativeLayout) bindings[15]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ScrollView) bindings[0]
            , (com.norvano.family360.customfonts.LatoRegular) bindings[21]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.ImageButton) bindings[9]
            , (com.norvano.family360.customfonts.RobotoRegularEditText) bindings[14]
            , (com.norvano.family360.customfonts.CustomMediumButton) bindings[4]
            , (android.widget.RelativeLayout) bindings[19]
            , (androidx.appcompat.widget.SwitchCompat) bindings[20]
            , (android.widget.FrameLayout) bindings[10]
            , (android.widget.SeekBar) bindings[12]
            , (com.norvano.family360.customfonts.CustomRegularTextView) bindings[13]
            , (androidx.recyclerview.widget.RecyclerView) bindings[22]
            , (com.norvano.family360.customfonts.CustomMediumButton) bindings[23]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.RelativeLayout) bindings[17]
            , (androidx.appcompat.widget.SwitchCompat) bindings[18]
            , (androidx.appcompat.widget.Toolbar) bindings[1]
            , (com.norvano.family360.customfonts.CustomMediumTextView) bindings[3]
            );
        // bind to the root
        mScrollView.setTag(null);
        // Stores this binding on the root view, so later binding lookups from that view find this
        // instance instead of making a new one.
        setRootTag(root);
        // Sets the dirty flag, so hasPendingBindings reports true until executeBindings() clears it.
        invalidateAll();
    }

    /**
     * The field initializer sets every bit before the constructor runs. This therefore reports
     * true at any moment before the first executeBindings, not only after invalidateAll.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        // Taking the lock keeps this write from interleaving with the reset in executeBindings or
        // the read in hasPendingBindings.
        synchronized(this) {
            mDirtyFlags = 1;
        }
        // requestRebind schedules executeBindings instead of running it here, which is why the
        // flag must be set before this call.
        requestRebind();
    }

    /**
     * Returns false for every field: the super constructor was given a local field count of 0, so
     * no observable fields are watched.
     */
    @Override
    protected boolean onFieldChange(int index, Object bindable, int fieldId)
            {
        return false;
    }

    /**
     * Stores nothing and reports true for every id, since the class has no variable fields to
     * assign.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        return true;
    }

    // no bound expressions; only clears the dirty flags
    @Override
    protected void executeBindings()
            {
        // The reset happens under the lock that invalidateAll uses, so an invalidate arriving
        // during a rebind is not lost between read and write.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
