/*
 * Gson model of the feed response. A list of feed items carries a title, creator, update time,
 * call-to-action elements, main media and the trackable image with its aspect ratio.
 * SerializedName maps each field to its JSON key. Expose marks the fields a Gson built to require
 * that annotation will read. Every nested class implements Serializable, so a FeedItem can be
 * stored in a Bundle, as the blow-up pager does. All classes only expose getters; values come from
 * deserialization alone.
 */
package com.soldaren.reveye.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class FeedResponse implements Serializable {

    @SerializedName("data")
    @Expose
    private List<FeedItem> data = null;

    public List<FeedItem> getData() {
        return data;
    }

    public class ElementAction implements Serializable {

        @SerializedName("actionType")
        @Expose
        private String actionType;
        @SerializedName("data1")
        @Expose
        private String data1;
        @SerializedName("data2")
        @Expose
        private String data2;

        public String getActionType() {
            return actionType;
        }

        public String getData1() {
            return data1;
        }

        public String getData2() {
            return data2;
        }

    }

    public class FeedItem implements Serializable {

        @SerializedName("_id")
        @Expose
        private String id;
        @SerializedName("title")
        @Expose
        private String title;
        @SerializedName("createdBy")
        @Expose
        private Creator createdBy;
        @SerializedName("updatedAt")
        @Expose
        private String updatedAt;
        @SerializedName("elements")
        @Expose
        private List<FeedElement> elements = null;
        @SerializedName("mainContent")
        @Expose
        private MainContent mainContent;
        @SerializedName("trackableContent")
        @Expose
        private TrackableContent trackableContent;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public Creator getCreatedBy() {
            return createdBy;
        }

        public String getUpdatedAt() {
            return updatedAt;
        }

        public List<FeedElement> getElements() {
            return elements;
        }

        public MainContent getMainContent() {
            return mainContent;
        }

        public TrackableContent getTrackableContent() {
            return trackableContent;
        }
    }

    public class FeedElement implements Serializable {

        @SerializedName("_id")
        @Expose
        private String id;
        @SerializedName("action")
        @Expose
        private ElementAction action;
        @SerializedName("label")
        @Expose
        private String label;

        public String getId() {
            return id;
        }

        public ElementAction getAction() {
            return action;
        }

        public String getLabel() {
            return label;
        }
    }

    public class Creator implements Serializable {

        @SerializedName("name")
        @Expose
        private PersonName name;
        @SerializedName("profileImage")
        @Expose
        private String profileImage;

        public PersonName getName() {
            return name;
        }

        public String getProfileImage() {
            return profileImage;
        }
    }

    public class ImageUrls implements Serializable {

        @SerializedName("L")
        @Expose
        private String low;

        public String getLow() {
            return low;
        }

        public String getMedium() {
            return medium;
        }

        public String getHigh() {
            return high;
        }

        public String getExtraHigh() {
            return extraHigh;
        }

        @SerializedName("M")
        @Expose
        private String medium;
        @SerializedName("H")
        @Expose
        private String high;
        @SerializedName("XH")
        @Expose
        private String extraHigh;

    }

    public class TrackableContent implements Serializable {

        @SerializedName("url")
        @Expose
        private String url;
        @SerializedName("trackableRatio")
        @Expose
        private Double trackableRatio;

        public String getUrl() {
            return url;
        }

        public Double getTrackableRatio() {
            return trackableRatio;
        }
    }

    public class PersonName implements Serializable {

        /**
         * JSON "last" and "first" are mapped to lastName and firstName.
         */
        @SerializedName("last")
        @Expose
        private String lastName;
        @SerializedName("first")
        @Expose
        private String firstName;

        public String getLastName() {
            return lastName;
        }

        public String getFirstName() {
            return firstName;
        }

    }

    public class MainContent implements Serializable {

        @SerializedName("mediaType")
        @Expose
        private String mediaType;
        @SerializedName("url")
        @Expose
        private String url;
        @SerializedName("urls")
        @Expose
        private ImageUrls urls;

        public String getMediaType() {
            return mediaType;
        }

        public String getUrl() {
            return url;
        }

        public ImageUrls getUrls() {
            return urls;
        }

    }

}
