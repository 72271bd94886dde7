/*
 * Binds the blow-up screen's layout, including a nested footer_links layout, to typed fields.
 * mapBindings fills fifteen slots: the root, thirteen views found by id and, in slot 14, the
 * FooterLinksBinding of the included layout. invalidateAll, executeBindings and hasPendingBindings
 * each pass on to that nested binding, so the screen and its footer are dirtied, bound and queried
 * together.
 */
package com.soldaren.reveye.bindings;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.design.widget.CoordinatorLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaren.reveye.R;
import com.soldaren.reveye.controllers.views.CustomViewPager;

public class ActBlowUpBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    public final CoordinatorLayout root;
    public final CustomViewPager viewPager;
    public final View viewSheetOverlay;
    public final LinearLayout llHeader;
    public final TextView tvInitial;
    public final ImageView ivProfile;
    public final TextView tvUserName;
    public final TextView tvTitle;
    public final ImageView ivHeaderImage;
    public final ImageView ivShare;
    public final ImageView ivClose;
    public final LinearLayout llCTAInstruction;
    public final ImageView ivHintRise;
    public final ImageView ivHintFade;
    public final FooterLinksBinding layoutBottomSheet;
    private long mDirtyFlags = -1;

    public ActBlowUpBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 15 slots: the root, views 1 to 13, and the included binding in 14.
        Object[] bindings = mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds);
        this.root = (CoordinatorLayout) bindings[0];
        this.root.setTag(null);
        this.viewPager = (CustomViewPager) bindings[1];
        this.viewSheetOverlay = (View) bindings[2];
        this.llHeader = (LinearLayout) bindings[3];
        this.tvInitial = (TextView) bindings[4];
        this.ivProfile = (ImageView) bindings[5];
        this.tvUserName = (TextView) bindings[6];
        this.tvTitle = (TextView) bindings[7];
        this.ivHeaderImage = (ImageView) bindings[8];
        this.ivShare = (ImageView) bindings[9];
        this.ivClose = (ImageView) bindings[10];
        this.llCTAInstruction = (LinearLayout) bindings[11];
        this.ivHintRise = (ImageView) bindings[12];
        this.ivHintFade = (ImageView) bindings[13];
        // Slot 14 holds a binding rather than a view, built from sIncludes.
        this.layoutBottomSheet = (FooterLinksBinding) bindings[14];
        setRootTag(root);
        invalidateAll();
    }

    static {
        sIncludes = new IncludedLayouts(15);
        // Declares footer_links as included in the view at slot 0, the root, with its binding
        // placed in slot 14; that index must match the cast in the constructor.
        sIncludes.setIncludes(0, new String[] {"footer_links"}, new int[] {14}, new int[] {R.layout.footer_links});
        // There is no id entry for slot 14, since that slot is filled from the include.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.viewPager, 1);
        sViewsWithIds.put(R.id.viewSheetOverlay, 2);
        sViewsWithIds.put(R.id.llHeader, 3);
        sViewsWithIds.put(R.id.tvInitial, 4);
        sViewsWithIds.put(R.id.ivProfile, 5);
        sViewsWithIds.put(R.id.tvUserName, 6);
        sViewsWithIds.put(R.id.tvTitle, 7);
        sViewsWithIds.put(R.id.ivHeaderImage, 8);
        sViewsWithIds.put(R.id.ivShare, 9);
        sViewsWithIds.put(R.id.ivClose, 10);
        sViewsWithIds.put(R.id.llCTAInstruction, 11);
        sViewsWithIds.put(R.id.ivHintRise, 12);
        sViewsWithIds.put(R.id.ivHintFade, 13);
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0;
        }
        // This layout has nothing of its own to bind, so the pass clears the flag and then runs
        // the footer's pending bindings.
        executeBindingsOn(layoutBottomSheet);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending if either this binding or the footer still has work.
        return layoutBottomSheet.hasPendingBindings();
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
            this.mDirtyFlags = 1;
        }
        // The footer is marked dirty before the rebind is requested, so the coming pass covers
        // both.
        layoutBottomSheet.invalidateAll();
        requestRebind();
    }
}
