/*
 * Keeps typed references to the nine views of a tutorial layout: nested frame, linear and relative
 * layouts, two images, a custom text view and a custom button under a frame root. The constructor
 * fills them from the array that mapBindings builds with the static table of eight ids, then calls
 * invalidateAll. Nothing binds data to these views. The class only tracks, under its own lock,
 * whether a rebind is pending, and it refuses variables and field changes.
 */
package com.soldaren.reveye.bindings;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.soldaren.reveye.R;
import com.soldaren.reveye.controllers.views.CustomButton;
import com.soldaren.reveye.controllers.views.CustomTextView;

public class TutorialBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    public final FrameLayout containerFrame;
    public final LinearLayout tutorialLayout;
    public final FrameLayout contentLayout;
    public final ImageView catalogueIcon;
    public final RelativeLayout catalogueLayout;
    public final ImageView phoneIcon;
    public final CustomTextView pointAndScanText;
    public final FrameLayout root;
    public final CustomButton gotItButton;
    private long mDirtyFlags = -1;

    public TutorialBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Nine slots: the root at 0 and the eight ids at 1 to 8. A new id would need this count
        // raised.
        Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        // containerFrame is slot 2, while contentLayout, assigned two lines down, is slot 1, the
        // id rl.
        this.containerFrame = (FrameLayout) bindings[2];
        this.tutorialLayout = (LinearLayout) bindings[3];
        this.contentLayout = (FrameLayout) bindings[1];
        this.catalogueIcon = (ImageView) bindings[5];
        this.catalogueLayout = (RelativeLayout) bindings[4];
        this.phoneIcon = (ImageView) bindings[6];
        this.pointAndScanText = (CustomTextView) bindings[7];
        this.root = (FrameLayout) bindings[0];
        this.root.setTag(null);
        this.gotItButton = (CustomButton) bindings[8];
        // Uses the parameter, which shadows the root field, so the binding is attached to the view
        // that was passed in.
        setRootTag(root);
        // Sets the flag to 1 and requests a rebind before the constructor returns.
        invalidateAll();
    }

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.rl, 1);
        sViewsWithIds.put(R.id.uiFLContainer, 2);
        sViewsWithIds.put(R.id.llTutorial, 3);
        sViewsWithIds.put(R.id.rlCatalogue, 4);
        sViewsWithIds.put(R.id.ivCatalogue, 5);
        sViewsWithIds.put(R.id.ivPhone, 6);
        sViewsWithIds.put(R.id.tvPointAndScan, 7);
        sViewsWithIds.put(R.id.btnGotIt, 8);
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // The read and the reset sit in one synchronized block. A concurrent invalidateAll is
            // therefore either cleared entirely or kept entirely.
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }

    /**
     * Returns true while any dirty bit is set, including the initial -1 before the first executeBindings().
     */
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
        // No variable is accepted, so any id returns false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Overwrites the flag with 1 under the lock. requestRebind then runs outside the lock.
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }
}
