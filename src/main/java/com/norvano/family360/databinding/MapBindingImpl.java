/*
 * Finds the fifteen views of fragment_circle_map in one pass and gives them to MapBinding in
 * constructor-argument order. sViewsWithIds maps each id to a slot, and
 * ViewDataBinding.mapBindings fills a 15-slot array from the root. The root, slidingLayout, takes
 * slot 0 through its tag rather than an id. The layout has no variables or expressions, so the
 * dirty flag only records that a rebind was requested, and executeBindings just clears it under
 * the instance lock.
 */
package com.norvano.family360.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.norvano.family360.R;

public class MapBindingImpl extends MapBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;

        sViewsWithIds = new SparseIntArray();
        // Slot 0 is left out of this table because the root is matched by its tag.
        sViewsWithIds.put(R.id.cl, 1);
        sViewsWithIds.put(R.id.circle_map, 2);
        sViewsWithIds.put(R.id.weather_view, 3);
        sViewsWithIds.put(R.id.progress_bar, 4);
        sViewsWithIds.put(R.id.refresh_map, 5);
        sViewsWithIds.put(R.id.settings, 6);
        sViewsWithIds.put(R.id.map_type, 7);
        sViewsWithIds.put(R.id.ic_history, 8);
        sViewsWithIds.put(R.id.zoom_out, 9);
        sViewsWithIds.put(R.id.sos, 10);
        sViewsWithIds.put(R.id.extra_info, 11);
        sViewsWithIds.put(R.id.temp, 12);
        sViewsWithIds.put(R.id.dist, 13);
        sViewsWithIds.put(R.id.progressBarHolder, 14);
    }

    public MapBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 15 covers slots 0 through 14. Example: R.id.zoom_out maps to 9, so bindings[9] becomes
        // the zoomOut argument.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private MapBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.google.android.gms.maps.MapView) bindings[2]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[1]
            , (com.norvano.family360.customfonts.CustomRegularTextView) bindings[13]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.ImageButton) bindings[8]
            , (android.widget.ImageButton) bindings[7]
            , (android.widget.ProgressBar) bindings[4]
            , (android.widget.FrameLayout) bindings[14]
            , (android.widget.ImageButton) bindings[5]
            , (android.widget.ImageButton) bindings[6]
            , (com.sothree.slidinguppanel.SlidingUpPanelLayout) bindings[0]
            , (android.widget.ImageButton) bindings[10]
            , (com.norvano.family360.customfonts.CustomRegularTextView) bindings[12]
            , (com.github.matteobattilana.weather.WeatherView) bindings[3]
            , (android.widget.ImageButton) bindings[9]
            );
        // Clears the root's binding tag once it has been used to place the view in slot 0.
        this.slidingLayout.setTag(null);
        setRootTag(root);
        // Changes the flag from its all-ones initial value to 0x1 and asks for a rebind.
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
            // Stays nonzero until executeBindings runs.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There are no expressions to evaluate, so this only marks the binding clean.
            mDirtyFlags = 0;
        }
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
