/*
 * Exposes an arrow icon and three recycler views inside a linear layout root, each taken from the
 * slot that the static id table assigns. After construction, the binding's only state is the dirty
 * flag: invalidateAll sets it and asks for a rebind, executeBindings clears it, and
 * hasPendingBindings reports it.
 */
package com.soldaren.reveye.bindings;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soldaren.reveye.R;

public class FooterLinksBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    public final RecyclerView actionList;
    public final ImageView arrow;
    public final LinearLayout root;
    public final RecyclerView linkList;
    public final RecyclerView socialList;
    /**
     * Starts at -1 (all bits set), so hasPendingBindings() reports pending work until executeBindings() first clears it.
     */
    private long mDirtyFlags = -1;

    public FooterLinksBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Five slots: 0 for the root, then ivArrow 1, rvLinks 2, rvAction 3 and rvSocial 4. These
        // numbers decide which index each field reads below.
        Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.root = (LinearLayout) bindings[0];
        this.root.setTag(null);
        this.arrow = (ImageView) bindings[1];
        this.actionList = (RecyclerView) bindings[3];
        // linkList reads slot 2 even though actionList, assigned above, reads slot 3. Assignment
        // order does not matter once the array is filled.
        this.linkList = (RecyclerView) bindings[2];
        this.socialList = (RecyclerView) bindings[4];
        setRootTag(root);
        // Replaces the initial -1 with 1, so a new binding reports pending work.
        invalidateAll();
    }

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ivArrow, 1);
        sViewsWithIds.put(R.id.rvLinks, 2);
        sViewsWithIds.put(R.id.rvAction, 3);
        sViewsWithIds.put(R.id.rvSocial, 4);
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Refuses every variable id.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields registered, this always reports false.
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }
}
