/*
 * Holds direct, typed references to the fifteen views of a media layout: frame layouts, image
 * views, progress bars and a surface view. The constructor asks mapBindings to walk the inflated
 * tree, and the static id table decides which slot each view lands in; each slot is then cast to a
 * field. No variables or observed fields are involved, so the only state is a dirty flag that
 * invalidateAll sets, executeBindings clears and hasPendingBindings reads, all under this
 * instance's lock.
 */
package com.soldaren.reveye.bindings;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.soldaren.reveye.R;

public class CampaignMediaBinding extends ViewDataBinding {
    /**
     * Null tells mapBindings that there are no included layouts to resolve.
     */
    private static final IncludedLayouts sIncludes = null;
    /**
     * Maps a layout view id to its slot in the array that mapBindings returns. It is filled once
     * in the static block and shared by every instance.
     */
    private static final SparseIntArray sViewsWithIds;
    public final FrameLayout imageFrame;
    public final FrameLayout imageCampaignFrame;
    public final FrameLayout videoFrame;
    public final FrameLayout videoCampaignFrame;
    public final ImageView campaignImage;
    public final ImageView campaignPicture;
    public final ImageView closeImageButton;
    public final ImageView closeVideoButton;
    public final ImageView fullScreenButton;
    public final ImageView fullScreenImageButton;
    public final ImageView playButton;
    public final ProgressBar imageProgress;
    public final ProgressBar videoProgress;
    public final SurfaceView videoSurface;
    public final FrameLayout root;
    /**
     * The constructor's invalidateAll call overwrites this with 1, so -1 is only present while the
     * constructor runs.
     */
    private long mDirtyFlags = -1;

    public CampaignMediaBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The count 15 sizes the result: slot 0 for the root plus slots 1 to 14 from
        // sViewsWithIds. Giving a new id slot 15 would also need this count raised to 16.
        Object[] bindings = mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds);
        // Each cast must match the view's type in the layout, or it throws ClassCastException. An
        // id missing from the inflated tree leaves its slot null, so the field is null.
        this.imageFrame = (FrameLayout) bindings[9];
        this.imageCampaignFrame = (FrameLayout) bindings[11];
        this.videoFrame = (FrameLayout) bindings[3];
        this.videoCampaignFrame = (FrameLayout) bindings[5];
        this.campaignImage = (ImageView) bindings[1];
        this.campaignPicture = (ImageView) bindings[12];
        this.closeImageButton = (ImageView) bindings[14];
        this.closeVideoButton = (ImageView) bindings[8];
        this.fullScreenButton = (ImageView) bindings[7];
        this.fullScreenImageButton = (ImageView) bindings[13];
        this.playButton = (ImageView) bindings[2];
        this.imageProgress = (ProgressBar) bindings[10];
        this.videoProgress = (ProgressBar) bindings[4];
        this.videoSurface = (SurfaceView) bindings[6];
        this.root = (FrameLayout) bindings[0];
        // Clears the root view's tag after mapping.
        this.root.setTag(null);
        // Receives the constructor parameter, not the field, because the parameter name shadows
        // the field. The base class stores this binding on that view.
        setRootTag(root);
        invalidateAll();
    }

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ivCampaign, 1);
        sViewsWithIds.put(R.id.ivPlay, 2);
        sViewsWithIds.put(R.id.frameVideo, 3);
        sViewsWithIds.put(R.id.progressVideo, 4);
        sViewsWithIds.put(R.id.frameVideoCampaign, 5);
        sViewsWithIds.put(R.id.surface, 6);
        sViewsWithIds.put(R.id.ivFullScreen, 7);
        sViewsWithIds.put(R.id.ivCloseVideo, 8);
        sViewsWithIds.put(R.id.frameImage, 9);
        sViewsWithIds.put(R.id.progressImage, 10);
        sViewsWithIds.put(R.id.frameImageCampaign, 11);
        sViewsWithIds.put(R.id.ivCampaignImage, 12);
        sViewsWithIds.put(R.id.ivFullScreenImage, 13);
        sViewsWithIds.put(R.id.ivCloseImage, 14);
    }

    @Override
    protected void executeBindings() {
        // Only the flag is reset. With no variables and no observed fields, there is no view
        // property to write.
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
        // This binding accepts no variable, so every id gets false, which tells the caller the
        // variable was not handled.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The super call registered zero observed fields, so no field change can belong to this
        // binding.
        return false;
    }

    /**
     * Writing 1 replaces any earlier value, including the initial -1. Only zero versus nonzero
     * matters to hasPendingBindings().
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }
}
