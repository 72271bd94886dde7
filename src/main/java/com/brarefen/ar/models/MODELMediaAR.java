package com.brarefen.ar.models;

import android.graphics.Bitmap;

import com.brarefen.ar.controllers.download.VideoPlayer;
import com.brarefen.media.MediaItem;

/**
 * Media item for the AR. This item stores both the image and video data
 * of the current media item.
 */
public class MODELMediaAR extends MediaItem {
    private Bitmap bitmap;
    private VideoPlayer videoPlayer;
    /**
     * Starts false, and releaseData resets it to false.
     */
    private boolean isTextureUpdated;

    public MODELMediaAR() {
        super();
    }

    /**
     * Copies the item's fields, including the cloud URL and downloaded image. Unlike MODELMedia,
     * progress and shader id are not copied.
     */
    public MODELMediaAR(MediaItem item) {
        this.setId(item.getId());
        this.setURL(item.getURL());
        this.setMediaType(item.getMediaType());
        this.setLocalPath(item.getLocalPath());
        this.setVersionsCount(item.getVersionsCount());
        this.setIsTrackable(item.isTrackable());
        this.setTotalBytes(item.getTotalBytes());
        this.setAwsKey(item.getAwsKey());
        this.setItsMediaDownloaded(item.isItsMediaDownloaded());
        this.setRatio(item.getRatio());
        this.setTextureData(item.getTextureData());
        this.setAction(item.getAction());
        this.setActualHeight(item.getActualHeight());
        this.setActualWidth(item.getActualWidth());
        this.setMediaVersions(item.getMediaVersions());

        // Without a version map, the URL copied above is kept.
        if (item.getMediaVersions() != null) {
            this.setURL(item.getMediaVersions().get("XH"));
        }

        this.setCloudURL(item.getCloudURL());
        this.setTranslateX(item.getTranslateX());
        this.setTranslateY(item.getTranslateY());
        this.setTranslateZ(item.getTranslateZ());

        //Setting scaling configuration
        this.setScaleWidth(item.getScaleWidth());
        this.setScaleHeight(item.getScaleHeight());
        this.setScaleFactor(item.getScaleFactor());

        //Screen values
        this.setOffTargetTranslateX(item.getOffTargetTranslateX());
        this.setOffTargetTranslateY(item.getOffTargetTranslateY());

        this.setOffTargetScaleWidth(item.getOffTargetScaleWidth());
        this.setOffTargetScaleHeight(item.getOffTargetScaleHeight());

        //Image file
        this.setDownloadedImage(item.getDownloadedImage());
    }

    /**
     * Return the bitmap currently stored in the
     * media item.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Return the size of the current media item.
     * For a video with a player, the size is first
     * taken from the player.
     */
    @Override
    public float getSize() {
        // A null media type throws here.
        if (this.getMediaType().equals(MediaItem.MEDIATYPE_Video)) {
            if (videoPlayer != null)
                this.setSize(videoPlayer.size);
        }
        return super.getSize();
    }

    public VideoPlayer getVideoPlayer() {
        return videoPlayer;
    }

    public boolean isTextureUpdated() {
        return isTextureUpdated;
    }

    @Override
    public void releaseData() {
        if (videoPlayer != null)
            videoPlayer.release();
        videoPlayer = null;
        // Clearing the flag marks the texture as not updated once its player is gone.
        this.setTextureUpdated(false);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Sets whether the media's texture was updated
     *
     * @param textureUpdated
     */
    public void setTextureUpdated(boolean textureUpdated) {
        isTextureUpdated = textureUpdated;
    }

    public void setVideoPlayer(VideoPlayer videoPlayer) {
        this.videoPlayer = videoPlayer;
    }
}
