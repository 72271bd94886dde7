/*
 * Binds the more-options bottom dialog's layout to typed TextView fields: a LinearLayout root
 * holding the about, terms, support and share options. Five slots come from mapBindings via
 * sViewsWithIds. With no variables, the binding pass only clears the dirty flag that invalidateAll
 * sets.
 */
package com.soldaren.reveye.bindings;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaren.reveye.R;

public class BottomDialogMoreOptionsBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    public final LinearLayout root;
    public final TextView aboutOption;
    public final TextView termsOption;
    public final TextView supportOption;
    public final TextView shareOption;
    private long mDirtyFlags = -1;

    public BottomDialogMoreOptionsBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 5 slots: the root and four option views.
        Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.root = (LinearLayout) bindings[0];
        this.root.setTag(null);
        // The fields drop the ids' tv prefix: tvAboutOption fills aboutOption, and the same holds
        // for the other three.
        this.aboutOption = (TextView) bindings[1];
        this.termsOption = (TextView) bindings[2];
        this.supportOption = (TextView) bindings[3];
        this.shareOption = (TextView) bindings[4];
        setRootTag(root);
        invalidateAll();
    }

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tvAboutOption, 1);
        sViewsWithIds.put(R.id.tvTermsOption, 2);
        sViewsWithIds.put(R.id.tvSupportOption, 3);
        // Slot numbers must line up with the casts in the constructor.
        sViewsWithIds.put(R.id.tvShareOption, 4);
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
            // True until the first binding pass and after each invalidateAll.
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Every variable id is refused.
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
        // Schedules a pass only after the flag is set.
        requestRebind();
    }
}
