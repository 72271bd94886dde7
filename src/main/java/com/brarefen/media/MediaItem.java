/*
 * Holds the state of one media entry: its type string, local and remote locations, upload counters
 * and status, decoded bitmap and texture, version map and placement values, almost all as plain
 * fields behind getters and setters. It extends ObservableModel, and setUploadingStatus is the
 * only setter that calls notifyDataChanged, passing the item itself to each registered callback;
 * every other setter changes its field without notifying anyone. The two-argument constructor
 * starts an item as not uploaded, while the other constructors leave the status null.
 */
package com.brarefen.media;

import android.graphics.Bitmap;

import com.brarefen.texture.TextureData;

import java.util.HashMap;

public class MediaItem extends ObservableModel {

    /**
     * Compared case-insensitively with mediaType by isVideo and isImage; the text type has no such
     * check in this class.
     */
    public static final String MEDIATYPE_Image = "image";
    public static final String MEDIATYPE_Video = "video";
    public static final String MEDIATYPE_text = "text";

    public static final String SERVERTYPE_AWS = "aws";
    public static final String SERVERTYPE_EC2 = "ec2";
    public static final String SERVERTYPE_Vuforia = "vuforia";

    /**
     * Values for uploadingStatus; the two-argument constructor applies the not-uploaded one, and
     * setUploadingStatus accepts any string, not just these three.
     */
    public static final String UPLOADING_STATUS_Not_Uploaded = "notuploaded";
    public static final String UPLOADING_STATUS_Uploaded = "uploaded";
    public static final String UPLOADING_STATUS_Error = "error";

    /**
     * Starts as an empty string rather than null, so items made without an id return a non-null
     * getId until setId is called.
     */
    private String id = "";
    private String mediaType; // image , text ,video
    private String url;
    private String localPath;
    private int progress;
    private String cloudURL;
    /**
     * These counters start at zero and are stored exactly as set; nothing in this class ties
     * uploadedBytes to totalBytes or to progress.
     */
    private long totalBytes = 0;
    private long uploadedBytes = 0;
    /**
     * ratio, size and the actual dimensions start at zero and are not computed here; nothing
     * derives ratio from actualWidth and actualHeight.
     */
    private float ratio = 0.0f;
    private int actualHeight = 0;
    private int actualWidth = 0;
    private float size = 0.0f;
    private String uploadingStatus;
    private boolean isTrackable;

    /**
     * textureData and downloadedImage are stored references; setting one does not update the other
     * or isItsMediaDownloaded.
     */
    private TextureData textureData;
    private Bitmap downloadedImage;
    private boolean isItsMediaDownloaded;
    private String awsKey;
    private boolean enableGreenRemoval;
    /**
     * Held by reference: setMediaVersions keeps the caller's map and getMediaVersions hands that
     * same map back, so edits on either side are shared.
     */
    private HashMap<String,String> mediaVersions;
    private String higherVersionURL;
    private int versionsCount;
    private MediaAction action;
    /**
     * This field and the float placement values below are package-private, so other classes in
     * com.brarefen.media can read and write them directly, bypassing the accessors.
     */
    int shaderId;
    float scaleFactor;
    float translateX;
    float translateY;
    float translateZ;
    float scaleWidth;
    float scaleHeight;
    float offTargetTranslateX;
    float offTargetTranslateY;
    float offTargetScaleWidth;
    float offTargetScaleHeight;
    private int uniqueId;

    /**
     * Leaves mediaType null, so isVideo and isImage throw NullPointerException until setMediaType
     * is called.
     */
    public MediaItem() {

    }

    public MediaItem(String url, String mediaType) {
        // The path argument is stored as localPath, not url, so getURL stays null until setURL is
        // called.
        this.localPath = url;
        this.mediaType = mediaType;

        // Runs through setUploadingStatus and so calls notifyDataChanged, which returns at once
        // here because no observer can have registered on a new object.
        setUploadingStatus(MediaItem.UPLOADING_STATUS_Not_Uploaded);
    }

    public MediaItem(String id, String mediaType, String cloudURL) {
        this.id = id;
        this.mediaType = mediaType;
        // The cloudURL argument is stored in url and read back by getURL; the cloudURL field and
        // uploadingStatus stay null.
        this.url = cloudURL;

    }

    public boolean isVideo() {
        // equalsIgnoreCase makes "VIDEO" or "Video" match as well; a null mediaType throws
        // NullPointerException.
        return mediaType.equalsIgnoreCase(MEDIATYPE_Video);
    }

    /**
     * Same rule as isVideo: the match ignores case, and a null mediaType throws
     * NullPointerException.
     */
    public boolean isImage() {
        return mediaType.equalsIgnoreCase(MEDIATYPE_Image);
    }

    public void releaseData() {
    }

    public void setUploadingStatus(String status) {
        // The field is set before notifying so that callbacks reading getUploadingStatus from the
        // passed item already see the new value.
        this.uploadingStatus = status;
        notifyDataChanged(this);
    }

    public String getCloudURL() {
        return cloudURL;
    }

    public void setCloudURL(String cloudURL) {
        this.cloudURL = cloudURL;
    }

    public float getRatio() {
        return this.ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getURL() {
        return url;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int value) {
        this.progress = value;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public long getUploadedBytes() {
        return uploadedBytes;
    }

    public void setUploadedBytes(long uploadedBytes) {
        this.uploadedBytes = uploadedBytes;
    }

    public String getUploadingStatus() {
        return uploadingStatus;
    }

    public int getActualHeight() {
        return actualHeight;
    }

    public void setActualHeight(int actualHeight) {
        this.actualHeight = actualHeight;
    }

    public int getActualWidth() {
        return actualWidth;
    }

    public void setActualWidth(int actualWidth) {
        this.actualWidth = actualWidth;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public boolean isTrackable() {
        return isTrackable;
    }

    public void setIsTrackable(boolean trackable) {
        isTrackable = trackable;
    }


    public TextureData getTextureData() {
        return textureData;
    }

    public void setTextureData(TextureData textureData) {
        this.textureData = textureData;
    }

    public Bitmap getDownloadedImage() {
        return downloadedImage;
    }

    public void setDownloadedImage(Bitmap downloadedImage) {
        this.downloadedImage = downloadedImage;
    }

    public boolean isItsMediaDownloaded() {
        return isItsMediaDownloaded;
    }

    public void setItsMediaDownloaded(boolean itsMediaDownloaded) {
        isItsMediaDownloaded = itsMediaDownloaded;
    }

    public String getAwsKey() {
        return awsKey;
    }

    public void setAwsKey(String awsKey) {
        this.awsKey = awsKey;
    }

    public boolean isEnableGreenRemoval() {
        return enableGreenRemoval;
    }

    public void setEnableGreenRemoval(boolean enableGreenRemoval) {
        this.enableGreenRemoval = enableGreenRemoval;
    }

    public HashMap<String, String> getMediaVersions() {
        return mediaVersions;
    }

    public void setMediaVersions(HashMap<String, String> mediaVersions) {
        this.mediaVersions = mediaVersions;
    }

    public String getHigherVersionURL() {
        return higherVersionURL;
    }

    public void setHigherVersionURL(String higherVersionURL) {
        this.higherVersionURL = higherVersionURL;
    }

    public int getVersionsCount() {
        return versionsCount;
    }

    public void setVersionsCount(int versionsCount) {
        this.versionsCount = versionsCount;
    }

    public MediaAction getAction() {
        return action;
    }

    public void setAction(MediaAction action) {
        this.action = action;
    }

    public int getShaderId() {
        return shaderId;
    }

    public void setShaderId(int shaderId) {
        this.shaderId = shaderId;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(int uniqueId) {
        this.uniqueId = uniqueId;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public float getTranslateX() {
        return translateX;
    }

    public void setTranslateX(float translateX) {
        this.translateX = translateX;
    }

    public float getTranslateY() {
        return translateY;
    }

    public void setTranslateY(float translateY) {
        this.translateY = translateY;
    }

    public float getTranslateZ() {
        return translateZ;
    }

    public void setTranslateZ(float translateZ) {
        this.translateZ = translateZ;
    }

    public float getScaleWidth() {
        return scaleWidth;
    }

    public void setScaleWidth(float scaleWidth) {
        this.scaleWidth = scaleWidth;
    }

    public float getScaleHeight() {
        return scaleHeight;
    }

    public void setScaleHeight(float scaleHeight) {
        this.scaleHeight = scaleHeight;
    }

    public float getOffTargetTranslateX() {
        return offTargetTranslateX;
    }

    public void setOffTargetTranslateX(float offTargetTranslateX) {
        this.offTargetTranslateX = offTargetTranslateX;
    }

    public float getOffTargetTranslateY() {
        return offTargetTranslateY;
    }

    public void setOffTargetTranslateY(float offTargetTranslateY) {
        this.offTargetTranslateY = offTargetTranslateY;
    }

    public float getOffTargetScaleWidth() {
        return offTargetScaleWidth;
    }

    public void setOffTargetScaleWidth(float offTargetScaleWidth) {
        this.offTargetScaleWidth = offTargetScaleWidth;
    }

    public float getOffTargetScaleHeight() {
        return offTargetScaleHeight;
    }

    public void setOffTargetScaleHeight(float offTargetScaleHeight) {
        this.offTargetScaleHeight = offTargetScaleHeight;
    }
}
