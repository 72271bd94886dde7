/*
 * Gives typed access to two custom buttons and their linear layout root, which mapBindings finds
 * once using the static id table. The dirty flag is set by invalidateAll, cleared by
 * executeBindings and read by hasPendingBindings, each under the same lock.
 */
package com.soldaren.reveye.bindings;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.soldaren.reveye.R;
import com.soldaren.reveye.controllers.views.CustomButton;

public class ContactButtonsBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    /**
     * These slot numbers index the array built in the constructor. btnHaveAQuestion gets 1 and
     * btnCallUs gets 2, which is why haveQuestionButton reads slot 1 and callUsButton reads slot
     * 2.
     */
    private static final SparseIntArray sViewsWithIds;
    public final CustomButton callUsButton;
    public final CustomButton haveQuestionButton;
    public final LinearLayout root;
    private long mDirtyFlags = -1;

    public ContactButtonsBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Three slots: 0 for the root, and 1 and 2 for the two ids.
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.callUsButton = (CustomButton) bindings[2];
        this.haveQuestionButton = (CustomButton) bindings[1];
        this.root = (LinearLayout) bindings[0];
        // Clears the root view's tag after mapping.
        this.root.setTag(null);
        // Uses the parameter, which shadows the root field, so the binding is attached to the view
        // that was passed in.
        setRootTag(root);
        invalidateAll();
    }

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.btnHaveAQuestion, 1);
        sViewsWithIds.put(R.id.btnCallUs, 2);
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
        // No variable is accepted, so any id returns false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Zero observed fields were registered in the super call, so there is never a change to
        // handle.
        return false;
    }

    /**
     * Sets a nonzero flag under the lock, then calls requestRebind() outside it. From then on hasPendingBindings() returns
     * true.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }
}
