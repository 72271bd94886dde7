/*
 * Binds the terms and privacy screen's layout to typed fields: only a CoordinatorLayout root, a
 * collapsing toolbar and a toolbar. Three slots come from mapBindings. The binding tracks nothing
 * but a dirty flag, set by invalidateAll and cleared by executeBindings.
 */
package com.soldaren.reveye.bindings;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;

import com.soldaren.reveye.R;

public class ActTermsAndPrivacyBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    public final CoordinatorLayout root;
    public final CollapsingToolbarLayout collapsingToolbar;
    public final Toolbar toolbar;
    private long mDirtyFlags = -1;

    public ActTermsAndPrivacyBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 3 slots: root, collapsingToolbar and toolbar.
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.root = (CoordinatorLayout) bindings[0];
        this.root.setTag(null);
        this.collapsingToolbar = (CollapsingToolbarLayout) bindings[1];
        this.toolbar = (Toolbar) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.collapsingToolbar, 1);
        // The highest slot is 2, hence three entries in the bindings array.
        sViewsWithIds.put(R.id.toolbar, 2);
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // No expressions to evaluate, so the pass only clears the flag.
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
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Any nonzero value counts as pending in hasPendingBindings.
            this.mDirtyFlags = 1;
        }
        // Schedules the pass that clears the flag.
        requestRebind();
    }
}
