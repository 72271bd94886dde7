/*
 * Extends MediaItem with a Bitmap and a VideoPlayer held alongside the media data. The copying
 * constructor builds it field by field from an existing MediaItem, taking the "XH" version as URL
 * when a version map exists. For videos, getSize reads the size from the attached player, and
 * releaseData frees that player.
 */
package com.brarefen.ar.models;

import android.graphics.Bitmap;

import com.brarefen.ar.controllers.download.VideoPlayer;
import com.brarefen.media.MediaItem;

public class MODELMedia extends MediaItem {
    private Bitmap bitmap;
    /**
     * Set from outside through setVideoPlayer; getSize and releaseData both depend on it.
     */
    private VideoPlayer videoPlayer;

    public MODELMedia() {
        super();
    }

    /**
     * Copies identifiers, download state, texture data, versions, progress, and the screen and
     * target transforms from mItem, which must be non-null.
     */
    public MODELMedia(MediaItem mItem) {
        super();
        this.setId(mItem.getId());
        this.setURL(mItem.getURL());
        this.setMediaType(mItem.getMediaType());
        this.setLocalPath(mItem.getLocalPath());
        this.setVersionsCount(mItem.getVersionsCount());
        this.setIsTrackable(mItem.isTrackable());
        this.setTotalBytes(mItem.getTotalBytes());
        this.setAwsKey(mItem.getAwsKey());
        this.setItsMediaDownloaded(mItem.isItsMediaDownloaded());
        this.setRatio(mItem.getRatio());
        this.setTextureData(mItem.getTextureData());
        this.setAction(mItem.getAction());
        this.setActualHeight(mItem.getActualHeight());
        this.setActualWidth(mItem.getActualWidth());
        this.setMediaVersions(mItem.getMediaVersions());
        // Replaces the URL copied above with the "XH" version. Without a version map the copied
        // URL is kept.
        if (mItem.getMediaVersions() != null)
            this.setURL(mItem.getMediaVersions().get("XH"));
        this.setProgress(mItem.getProgress());

        //Screen
        this.setOffTargetTranslateX(mItem.getOffTargetTranslateX());
        this.setOffTargetTranslateY(mItem.getOffTargetTranslateY());
        this.setOffTargetScaleWidth(mItem.getOffTargetScaleWidth());
        this.setOffTargetScaleHeight(mItem.getOffTargetScaleHeight());
        this.setScaleWidth(mItem.getScaleWidth());
        this.setScaleHeight(mItem.getScaleHeight());

        //Target
        this.setTranslateX(mItem.getTranslateX());
        this.setTranslateY(mItem.getTranslateY());
        this.setTranslateZ(mItem.getTranslateZ());
        this.setScaleFactor(mItem.getScaleFactor());
        this.setShaderId(mItem.getShaderId());
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * For a video with a player attached, this first writes the player's size into the base item,
     * so the returned value follows the player; otherwise the stored size is returned. The media
     * type must be non-null for the equals check.
     */
    @Override
    public float getSize() {
        if (this.getMediaType().equals(MediaItem.MEDIATYPE_Video)) {
            if (videoPlayer != null)
                this.setSize(videoPlayer.size);
        }
        return super.getSize();
    }

    public VideoPlayer getVideoPlayer() {
        return videoPlayer;
    }

    /**
     * Releases and drops the player, so a later getSize falls back to the stored size; the bitmap
     * is kept.
     */
    @Override
    public void releaseData() {
        if (videoPlayer != null)
            videoPlayer.release();
        videoPlayer = null;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setVideoPlayer(VideoPlayer videoPlayer) {
        this.videoPlayer = videoPlayer;
    }
}
