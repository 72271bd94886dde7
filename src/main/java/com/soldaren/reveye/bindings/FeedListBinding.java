/*
 * Binds a swipe-refresh root, a nested scroll view and a recycler view by slot, using a two-entry
 * id table passed to mapBindings. There is no separate root field: swipeRefresh takes slot 0 and
 * is the binding's top view. A dirty flag, guarded by this instance's lock, tracks whether a
 * rebind is pending.
 */
package com.soldaren.reveye.bindings;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;

import com.soldaren.reveye.R;

public class FeedListBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    public final RecyclerView feedList;
    public final NestedScrollView nestedScroll;

    public final SwipeRefreshLayout swipeRefresh;
    private long mDirtyFlags = -1;

    public FeedListBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The count 3 covers slot 0 for the refresh root, plus nestedScroll at 1 and rvFeeds at 2.
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.nestedScroll = (NestedScrollView) bindings[1];
        this.feedList = (RecyclerView) bindings[2];
        // Slot 0 is always the root here, so the cast fails if the layout's top view is not a
        // SwipeRefreshLayout.
        this.swipeRefresh = (SwipeRefreshLayout) bindings[0];
        // Clears the root view's tag after mapping, as the other bindings do for their root field.
        this.swipeRefresh.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.nestedScroll, 1);
        sViewsWithIds.put(R.id.rvFeeds, 2);
    }

    /**
     * Clears all dirty bits under the same lock invalidateAll uses. A concurrent invalidateAll either
     * lands before and is cleared, or lands after and stays set.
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
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variable is accepted, so every id gets false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Writing 1 rather than -1 is enough, because hasPendingBindings only checks for
            // nonzero.
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }
}
