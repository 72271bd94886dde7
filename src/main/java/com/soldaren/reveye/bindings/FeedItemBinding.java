/*
 * Keeps typed references to a feed card's image, share icon, name row and text, and the constraint
 * layout that holds them, with a card view as the private root. The constructor maps the tree once
 * through mapBindings and the static id table, then invalidates. A single lock-guarded dirty flag
 * links invalidateAll, executeBindings and hasPendingBindings; no variables or observed fields
 * take part.
 */
package com.soldaren.reveye.bindings;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.CardView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soldaren.reveye.R;
import com.soldaren.reveye.controllers.views.CustomTextView;

public class FeedItemBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    public final CustomTextView campaignNameText;
    public final ImageView feedImage;
    public final ImageView shareIcon;
    public final LinearLayout nameLayout;
    public final ConstraintLayout parentLayout;
    private final CardView root;
    private long mDirtyFlags = -1;

    public FeedItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Six slots: 0 for the card root, and 1 to 5 for the ids listed in the static block.
        Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.feedImage = (ImageView) bindings[2];
        this.shareIcon = (ImageView) bindings[5];
        this.nameLayout = (LinearLayout) bindings[3];
        // A root that is not a CardView throws ClassCastException here.
        this.root = (CardView) bindings[0];
        this.root.setTag(null);
        this.parentLayout = (ConstraintLayout) bindings[1];
        this.campaignNameText = (CustomTextView) bindings[4];
        setRootTag(root);
        invalidateAll();
    }

    static {
        sViewsWithIds = new SparseIntArray();
        // Slot 1 is the one parentLayout reads in the constructor.
        sViewsWithIds.put(R.id.parentContsraint, 1);
        sViewsWithIds.put(R.id.ivFeed, 2);
        sViewsWithIds.put(R.id.llName, 3);
        sViewsWithIds.put(R.id.tvCampaignName, 4);
        sViewsWithIds.put(R.id.ivShare, 5);
    }

    /**
     * Locks on this, the same monitor as hasPendingBindings() and invalidateAll, so the read-and-reset happens as one
     * step.
     */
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
            // Both the initial -1 and the 1 written by invalidateAll are nonzero, so either one
            // reports pending work.
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This binding holds no variables, so any id is rejected.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Writing 1 overwrites whatever bits were set. Only zero versus nonzero is ever
            // checked.
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }
}
