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
        // Three slots: the root, ivCTA at 1 and tvCta at 2.
        Object[] bindings = a(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.ctaIcon = (ImageView) bindings[1];
        this.root = (LinearLayout) bindings[0];
        this.root.setTag(null);
        // These assignments can come in any order because all read the same array. Each index must
        // still match sViewsWithIds.
        this.ctaText = (CustomTextView) bindings[2];
        a(root);
        markDirty();
    }

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ivCTA, 1);
        sViewsWithIds.put(R.id.tvCta, 2);
    }

    @Override
    protected void b() {
        synchronized (this) {
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }

    @Override
    public boolean c() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * The constructor also calls this. Every new binding therefore starts with a nonzero flag and
     * has already called e() once.
     */
    public void markDirty() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        e();
    }
}
