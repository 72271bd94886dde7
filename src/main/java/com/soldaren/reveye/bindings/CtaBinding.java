/*
 * Binds an icon, a custom text view and their linear layout root by slot, using a two-entry id
 * table, so callers reach them without lookups. Besides those references it keeps one dirty flag,
 * which the constructor's invalidateAll sets to 1 and executeBindings resets to 0.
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

public class CtaBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    public final CustomTextView ctaText;
    public final ImageView ctaIcon;
    public final LinearLayout root;
    private long mDirtyFlags = -1;

    public CtaBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The count 3 matches slot 0 for the root plus the two ids mapped to 1 and 2.
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.ctaIcon = (ImageView) bindings[1];
        this.root = (LinearLayout) bindings[0];
        this.root.setTag(null);
        // Assigning ctaText after the root's tag is cleared changes nothing, because mapBindings
        // already filled every slot above.
        this.ctaText = (CustomTextView) bindings[2];
        // Receives the constructor parameter, because it shadows the root field.
        setRootTag(root);
        invalidateAll();
    }

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ivCTA, 1);
        sViewsWithIds.put(R.id.tvCta, 2);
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
        // Every variable id is refused with false, because this binding holds no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed field exists, so there is nothing to react to.
        return false;
    }

    /**
     * The constructor also calls this. Every new binding therefore starts with a nonzero flag and
     * has already called requestRebind() once.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }
}
