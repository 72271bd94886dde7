/*
 * Binds the about screen's layout to typed view fields and has no variables to bind. The
 * constructor passes the slot table sViewsWithIds to mapBindings and casts each slot to its field.
 * The dirty flag links three methods: invalidateAll sets it and asks for a rebind, executeBindings
 * only clears it, and hasPendingBindings reads it under the same lock.
 */
package com.soldaren.reveye.bindings;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.reveye.R;

public class ActAboutBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the bindings array; slot 0 is the root and has no entry.
     */
    private static final SparseIntArray sViewsWithIds;
    public final CoordinatorLayout root;
    public final CollapsingToolbarLayout collapsingToolbar;
    public final Toolbar toolbar;
    public final TextView tvVersion;
    public final TextView tvWowsomeUrl;
    public final ImageView ivFacebook;
    public final ImageView ivTwitter;
    public final ImageView ivInstagram;
    public final ImageView ivYoutube;
    public final ImageView ivLinkedin;
    /**
     * Starts at -1 so the binding counts as pending until its first pass.
     */
    private long mDirtyFlags = -1;

    public ActAboutBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 10 is the array size: the root plus nine mapped views. It must be at least the largest
        // slot plus one.
        Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.root = (CoordinatorLayout) bindings[0];
        this.root.setTag(null);
        this.collapsingToolbar = (CollapsingToolbarLayout) bindings[1];
        this.toolbar = (Toolbar) bindings[2];
        this.tvVersion = (TextView) bindings[3];
        this.tvWowsomeUrl = (TextView) bindings[4];
        this.ivFacebook = (ImageView) bindings[5];
        this.ivTwitter = (ImageView) bindings[6];
        this.ivInstagram = (ImageView) bindings[7];
        this.ivYoutube = (ImageView) bindings[8];
        this.ivLinkedin = (ImageView) bindings[9];
        // Stores this binding on the root view so it can be looked up from the view later.
        setRootTag(root);
        invalidateAll();
    }

    static {
        sViewsWithIds = new SparseIntArray();
        // Slots here must match the casts in the constructor, or a field gets the wrong view or a
        // ClassCastException is thrown.
        sViewsWithIds.put(R.id.collapsingToolbar, 1);
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.tvVersion, 3);
        sViewsWithIds.put(R.id.tvWowsomeUrl, 4);
        sViewsWithIds.put(R.id.ivFacebook, 5);
        sViewsWithIds.put(R.id.ivTwitter, 6);
        sViewsWithIds.put(R.id.ivInstagram, 7);
        sViewsWithIds.put(R.id.ivYoutube, 8);
        sViewsWithIds.put(R.id.ivLinkedin, 9);
    }

    @Override
    protected void executeBindings() {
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
    public boolean setVariable(int variableId, Object variable) {
        // No variables are bound, so every id is refused.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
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
