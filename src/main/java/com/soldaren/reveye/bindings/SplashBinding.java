/*
 * Binds the splash layout to typed fields: an overlay, a reveal container, the content and bottom
 * sections, three step texts, and a terms row with a CheckBox, text and begin Button. The
 * constructor casts twelve slots found by id through mapBindings. There are no variables, so the
 * only state is a dirty flag that invalidateAll sets and executeBindings clears.
 */
package com.soldaren.reveye.bindings;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaren.reveye.R;

public class SplashBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    public final FrameLayout root;
    public final View splashOverlay;
    public final FrameLayout layoutReveal;
    public final LinearLayout layoutContent;
    public final LinearLayout layoutBottom;
    public final TextView viewStep1;
    public final TextView viewStep2;
    public final TextView viewStep3;
    public final LinearLayout layoutTerms;
    public final CheckBox cbTerms;
    public final TextView tvTerms;
    public final Button btnBegin;
    /**
     * -1 at construction, so hasPendingBindings reports true before any pass.
     */
    private long mDirtyFlags = -1;

    public SplashBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 12 slots: the root and eleven views.
        Object[] bindings = mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds);
        this.root = (FrameLayout) bindings[0];
        this.root.setTag(null);
        // splashOverlay is typed as plain View, so any view class fits.
        this.splashOverlay = (View) bindings[1];
        this.layoutReveal = (FrameLayout) bindings[2];
        this.layoutContent = (LinearLayout) bindings[3];
        this.layoutBottom = (LinearLayout) bindings[4];
        this.viewStep1 = (TextView) bindings[5];
        this.viewStep2 = (TextView) bindings[6];
        this.viewStep3 = (TextView) bindings[7];
        this.layoutTerms = (LinearLayout) bindings[8];
        // cbTerms and btnBegin are only exposed here; their listeners and checked state are left
        // to the code using the binding.
        this.cbTerms = (CheckBox) bindings[9];
        this.tvTerms = (TextView) bindings[10];
        this.btnBegin = (Button) bindings[11];
        setRootTag(root);
        invalidateAll();
    }

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.splashOverlay, 1);
        sViewsWithIds.put(R.id.layoutReveal, 2);
        sViewsWithIds.put(R.id.layoutContent, 3);
        sViewsWithIds.put(R.id.layoutBottom, 4);
        sViewsWithIds.put(R.id.viewStep1, 5);
        sViewsWithIds.put(R.id.viewStep2, 6);
        sViewsWithIds.put(R.id.viewStep3, 7);
        sViewsWithIds.put(R.id.layoutTerms, 8);
        sViewsWithIds.put(R.id.cbTerms, 9);
        sViewsWithIds.put(R.id.tvTerms, 10);
        // btnBegin sits in slot 11, the highest, hence twelve entries.
        sViewsWithIds.put(R.id.btnBegin, 11);
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Nothing to evaluate; the pass only marks the binding clean.
            this.mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables, so every id is refused.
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
        // The rebind is requested after the flag is set, so the pass sees pending work.
        requestRebind();
    }
}
