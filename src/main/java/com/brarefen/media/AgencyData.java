/*
 * Holds the keys handed out for one licence key: the constructor takes the licence key, the
 * setters fill the rest, and the path-named getters hand back some of them. Several of these
 * getters return a key whose field name differs from the getter's name, so the setter and getter
 * pairs must be read together.
 */
package com.brarefen.media;

/**
 * The agency's keys that the server keys request hands out for a licence key. The AR screen reads
 * the cloud recognition keys under its own path names.
 */
public class AgencyData {

    /**
     * Set only by the constructor.
     */
    private String licenseKey;
    private String agencyId;
    private String agencyName;
    private String awsAccessKey;
    private String awsSecretKey;
    private String awsBucketName;
    private String vuforiaServerAccessKey;
    private String vuforiaServerSecretKey;
    private String vuforiaClientAccessKey;
    private String vuforiaClientSecretKey;
    private String vuforiaLicenseKey;
    private String flurryKey;

    public AgencyData(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    public String getAgencyId() {
        return agencyId;
    }

    public void setAgencyId(String agencyId) {
        this.agencyId = agencyId;
    }

    public String getAgencyName() {
        return agencyName;
    }

    public void setAgencyName(String agencyName) {
        this.agencyName = agencyName;
    }

    public void setAwsAccessKey(String awsAccessKey) {
        this.awsAccessKey = awsAccessKey;
    }

    public void setAwsSecretKey(String awsSecretKey) {
        this.awsSecretKey = awsSecretKey;
    }

    public void setAwsBucketName(String awsBucketName) {
        this.awsBucketName = awsBucketName;
    }

    public void setVuforiaServerAccessKey(String vuforiaServerAccessKey) {
        this.vuforiaServerAccessKey = vuforiaServerAccessKey;
    }

    public void setVuforiaServerSecretKey(String vuforiaServerSecretKey) {
        this.vuforiaServerSecretKey = vuforiaServerSecretKey;
    }

    public void setVuforiaClientAccessKey(String vuforiaClientAccessKey) {
        this.vuforiaClientAccessKey = vuforiaClientAccessKey;
    }

    public void setVuforiaClientSecretKey(String vuforiaClientSecretKey) {
        this.vuforiaClientSecretKey = vuforiaClientSecretKey;
    }

    public void setVuforiaLicenseKey(String vuforiaLicenseKey) {
        this.vuforiaLicenseKey = vuforiaLicenseKey;
    }

    public void setFlurryKey(String flurryKey) {
        this.flurryKey = flurryKey;
    }

    /** The cloud recognition's client access key. */
    public String getTokenPath() {
        return vuforiaClientAccessKey;
    }

    /** The cloud recognition's client secret key. */
    public String getSearchPath() {
        return vuforiaClientSecretKey;
    }

    /** The AR engine's licence key. */
    public String getPlacePath() {
        return vuforiaLicenseKey;
    }

    /**
     * Returns the value given to setVuforiaServerAccessKey.
     */
    public String getUserPath() {
        return vuforiaServerAccessKey;
    }

    /**
     * Returns the value given to setVuforiaServerSecretKey.
     */
    public String getActionPath() {
        return vuforiaServerSecretKey;
    }

    /**
     * Returns the value given to setAwsBucketName.
     */
    public String getCityPath() {
        return awsBucketName;
    }

    /**
     * Returns the value given to setFlurryKey.
     */
    public String getTrackPath() {
        return flurryKey;
    }
}
