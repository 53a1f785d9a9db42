/*
 * Builds the concrete binding for purchases_screen. mapBindings fills a twelve-slot array, root
 * plus eleven ids placed by sViewsWithIds, and the private constructor forwards each slot to
 * PurchasesBinding in its parameter order. The root doubles as the rl field. mDirtyFlags is the
 * only state: invalidateAll sets it and requests a rebind, executeBindings clears it, and
 * hasPendingBindings reports it. With no variables or observable fields, a binding pass changes no
 * view.
 */
package com.norvano.family360.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.norvano.family360.R;

public class PurchasesBindingImpl extends PurchasesBinding {

    /**
     * No included layouts, so mapBindings is given null.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.imgBack, 1);
        sViewsWithIds.put(R.id.daysLeft, 2);
        sViewsWithIds.put(R.id.back, 3);
        sViewsWithIds.put(R.id.label, 4);
        sViewsWithIds.put(R.id.cv, 5);
        sViewsWithIds.put(R.id.offers_news, 6);
        sViewsWithIds.put(R.id.contact_support, 7);
        sViewsWithIds.put(R.id.rvSelectPlan, 8);
        sViewsWithIds.put(R.id.action, 9);
        sViewsWithIds.put(R.id.restoreSubscription, 10);
        sViewsWithIds.put(R.id.cancelSubscription, 11);
    }

    /**
     * Starts fully set so the binding reads as pending before invalidateAll narrows it to 0x1.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public PurchasesBindingImpl(@Nullable final DataBindingComponent bindingComponent, @NonNull final View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    private PurchasesBindingImpl(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        // Casts must match sViewsWithIds: for example, action comes first from bindings[9] because
        // R.id.action maps to 9, and rl takes the root at bindings[0].
        super(bindingComponent, root, 0
                , (com.norvano.family360.customfonts.CustomMediumButton) bindings[9]
                , (android.widget.ImageView) bindings[3]
                , (com.norvano.family360.customfonts.CustomMediumTextView) bindings[11]
                , (com.norvano.family360.customfonts.CustomRegularTextView) bindings[7]
                , (androidx.cardview.widget.CardView) bindings[5]
                , (com.norvano.family360.customfonts.CustomRegularTextView) bindings[2]
                , (android.widget.ImageView) bindings[1]
                , (com.norvano.family360.customfonts.CustomRegularTextView) bindings[4]
                , (com.norvano.family360.customfonts.CustomBoldTextView) bindings[6]
                , (com.norvano.family360.customfonts.CustomMediumTextView) bindings[10]
                , (android.widget.LinearLayout) bindings[0]
                , (androidx.recyclerview.widget.RecyclerView) bindings[8]
        );
        // Clears the root's tag that mapBindings consumed. setRootTag then stores this binding on
        // root for later bind calls.
        this.rl.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Held under this object's monitor since invalidation and binding may happen on different
        // threads.
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Nothing to evaluate, so a pass just marks the binding clean.
            mDirtyFlags = 0x0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction or invalidateAll until the next pass runs.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(final int variableId, @Nullable final Object variable) {
        // Reports true for every variableId while storing nothing.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(
            final int localFieldId
            , final Object object
            , final int fieldId
    ) {
        // The local field count is 0, so no field change ever requests a rebind.
        return false;
    }
}
