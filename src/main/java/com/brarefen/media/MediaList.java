package com.brarefen.media;

import java.util.ArrayList;
import java.util.List;

/**
 * A campaign: its main content, its element items (null when it has none), the element items
 * grouped into the CTA sections, and the campaign's state in the AR screen.
 */
public class MediaList<T extends MediaItem> {

    private T main;
    private List<T> mediaItems;
    private List<List<T>> groupedMedia;
    private String campaignName;
    private String campaignId;
    private String trackableId;
    private Boolean enabled;
    private boolean downloaded;

    public T getMain() {
        return main;
    }

    public void setMain(T main) {
        this.main = main;
    }

    public List<T> getMediaItems() {
        return mediaItems;
    }

    public void setMediaItems(List<T> mediaItems) {
        this.mediaItems = mediaItems;
    }

    /**
     * Everything drawn for the campaign: the main content first, then the element items.
     */
    public List<T> getItems() {
        List<T> items = new ArrayList<>();
        if (main != null) {
            items.add(main);
        }
        if (mediaItems != null) {
            items.addAll(mediaItems);
        }
        return items;
    }

    public boolean hasExtraItems() {
        return mediaItems != null && !mediaItems.isEmpty();
    }

    public List<List<T>> getGroupedMedia() {
        return groupedMedia;
    }

    public void setGroupedMedia(List<List<T>> groupedMedia) {
        this.groupedMedia = groupedMedia;
    }

    public String getCampaignName() {
        return campaignName;
    }

    public void setCampaignName(String campaignName) {
        this.campaignName = campaignName;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public String getTrackableId() {
        return trackableId;
    }

    public void setTrackableId(String trackableId) {
        this.trackableId = trackableId;
    }

    /**
     * Null until set, which the AR screen takes as enabled.
     */
    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }
}
