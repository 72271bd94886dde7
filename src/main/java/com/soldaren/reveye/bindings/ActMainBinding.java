/*
 * Binds the main screen's layout to typed fields: its pager, top bar buttons, four tab indicators,
 * overlay, tutorial image and two splash views. The constructor casts sixteen slots from
 * mapBindings, finding views by the ids in sViewsWithIds. There are no variables or includes, so
 * the binding pass only clears the dirty flag that invalidateAll sets.
 */
package com.soldaren.reveye.bindings;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soldaren.reveye.R;
import com.soldaren.reveye.controllers.views.CustomViewPager;

public class ActMainBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    public final FrameLayout root;
    public final CustomViewPager pager;
    public final LinearLayout topBar;
    public final ImageView cameraButton;
    public final ImageView cataloguesButton;
    public final ImageView tabIcon;
    public final View tabIndicator1;
    public final View tabIndicator2;
    public final View tabIndicator3;
    public final View tabIndicator4;
    public final ImageView flashButton;
    public final ImageView moreButton;
    public final FrameLayout controlsOverlay;
    public final ImageView tutorialImage;
    public final View splashBackground;
    public final View splashForeground;
    /**
     * Nonzero means a binding pass is pending: -1 at start, 1 after invalidateAll, 0 after
     * executeBindings.
     */
    private long mDirtyFlags = -1;

    public ActMainBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 16 slots: the root and fifteen views.
        Object[] bindings = mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds);
        this.root = (FrameLayout) bindings[0];
        this.root.setTag(null);
        this.pager = (CustomViewPager) bindings[1];
        this.topBar = (LinearLayout) bindings[2];
        this.cameraButton = (ImageView) bindings[3];
        this.cataloguesButton = (ImageView) bindings[4];
        this.tabIcon = (ImageView) bindings[5];
        // The tab indicators are typed as plain View, so any view class fits these slots.
        this.tabIndicator1 = (View) bindings[6];
        this.tabIndicator2 = (View) bindings[7];
        this.tabIndicator3 = (View) bindings[8];
        this.tabIndicator4 = (View) bindings[9];
        this.flashButton = (ImageView) bindings[10];
        this.moreButton = (ImageView) bindings[11];
        this.controlsOverlay = (FrameLayout) bindings[12];
        this.tutorialImage = (ImageView) bindings[13];
        this.splashBackground = (View) bindings[14];
        this.splashForeground = (View) bindings[15];
        setRootTag(root);
        invalidateAll();
    }

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.pager, 1);
        // Field names differ from the ids here: llHeader fills topBar, ivCamera fills
        // cameraButton, viewTab1 fills tabIndicator1, and so on. Match them by slot number.
        sViewsWithIds.put(R.id.llHeader, 2);
        sViewsWithIds.put(R.id.ivCamera, 3);
        sViewsWithIds.put(R.id.ivCatalogues, 4);
        sViewsWithIds.put(R.id.ivTabIcon, 5);
        sViewsWithIds.put(R.id.viewTab1, 6);
        sViewsWithIds.put(R.id.viewTab2, 7);
        sViewsWithIds.put(R.id.viewTab3, 8);
        sViewsWithIds.put(R.id.viewTab4, 9);
        sViewsWithIds.put(R.id.ivFlash, 10);
        sViewsWithIds.put(R.id.ivMore, 11);
        sViewsWithIds.put(R.id.flControlsOverlay, 12);
        sViewsWithIds.put(R.id.ivTutorial, 13);
        sViewsWithIds.put(R.id.viewSplashBackground, 14);
        // Slot 15 is the highest, which is why the array has sixteen entries.
        sViewsWithIds.put(R.id.viewSplashForeground, 15);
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
            // Read under the lock that invalidateAll and executeBindings write under, so another
            // thread sees the latest flag.
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables here, so every variable id is refused.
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
        // Asks for a rebind after the flag is set, so the scheduled pass finds work.
        requestRebind();
    }
}
