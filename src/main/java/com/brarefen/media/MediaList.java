package com.brarefen.media;

import java.util.ArrayList;
import java.util.List;

/**
 * A campaign: its main content, its element items (null when it has none), the element items
 * grouped into the CTA sections, and the campaign's state in the AR screen.
 */
public class MediaList<T extends MediaItem> {

    private static final String[] ACTION_NAMES = {"Website", "Call", "Location", "Whatsapp", "Share", "SMS", "Tweet",
            "FB Share", "Link", "Facebook", "Youtube", "Twitter", "Pinterest", "Linkedin", "Instagram", "Mail", "Like",
            "Link", "Contact"};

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

    /**
     * The name of a CTA action type "1".."19"; null for any other.
     */
    public String getActionName(String actionType) {
        try {
            return ACTION_NAMES[Integer.parseInt(actionType) - 1];
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Frees what every item holds (a video item's player).
     */
    public void release() {
        for (T item : getItems()) {
            item.releaseData();
        }
    }
}
