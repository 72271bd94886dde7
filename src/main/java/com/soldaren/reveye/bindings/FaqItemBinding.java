/*
 * Holds references to a question row with its icon and text, and an answer row with its text, all
 * under a linear layout root. Each is taken from the slot that mapBindings fills using the static
 * id table. The root field is private, so outside code reaches the top view only through the base
 * class's getRoot(). The dirty flag is the only mutable state: invalidateAll sets it and requests
 * a rebind, and hasPendingBindings reports whether it is still nonzero.
 */
package com.soldaren.reveye.bindings;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soldaren.reveye.R;
import com.soldaren.reveye.controllers.views.CustomTextView;

public class FaqItemBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    public final LinearLayout answerLayout;
    public final CustomTextView answerText;
    public final LinearLayout questionLayout;
    private final LinearLayout root;
    public final CustomTextView questionText;
    public final ImageView plusMinusIcon;
    private long mDirtyFlags = -1;

    public FaqItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Six slots: the root at 0 and the ids at 1 to 5. The field assignments below need not
        // follow slot order.
        Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.plusMinusIcon = (ImageView) bindings[2];
        this.answerLayout = (LinearLayout) bindings[4];
        this.questionLayout = (LinearLayout) bindings[1];
        this.root = (LinearLayout) bindings[0];
        // Clears the root view's tag after mapping.
        this.root.setTag(null);
        this.answerText = (CustomTextView) bindings[5];
        this.questionText = (CustomTextView) bindings[3];
        // The parameter shadows the private root field, so the binding is attached to the view
        // that was passed in.
        setRootTag(root);
        invalidateAll();
    }

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.llQuestion, 1);
        sViewsWithIds.put(R.id.ivPlusMinus, 2);
        sViewsWithIds.put(R.id.tvQuestion, 3);
        sViewsWithIds.put(R.id.llAnswer, 4);
        sViewsWithIds.put(R.id.tvAnswer, 5);
    }

    /**
     * Resets the flag to 0. After that, hasPendingBindings() returns false until invalidateAll runs again.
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
                // Any nonzero value counts, whether the 1 from invalidateAll or the -1 from the
                // initializer.
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Every variable id is refused with false, because this binding holds no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The super call passes 0 observed fields, so no change ever applies.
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
