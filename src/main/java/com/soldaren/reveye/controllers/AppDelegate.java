/*
 * Holds the process-wide Application object and one AppSettings built in onCreate, which other
 * code reaches through getInstance().getSettings(). AppSettings keeps display sizes, location,
 * license key, web server URL and agency keys. The license key, web server URL and keys are
 * written through to Preferences on set. The license key and web server URL are read back from
 * Preferences lazily when their cached field is null or empty. Width and height are re-read from
 * the display metrics on every get, so setters only seed values that the next get replaces.
 */
package com.soldaren.reveye.controllers;

import android.app.Application;
import android.content.Context;
import android.location.Location;

import com.google.gson.Gson;
import com.soldaren.reveye.utils.Preferences;
import com.brarefen.media.AgencyData;
import com.brarefen.media.SortableEntry;

import java.util.Comparator;

public class AppDelegate extends Application {
    /**
     * Set in onCreate, so getInstance returns null until Android has created the Application.
     */
    private static AppDelegate instance;
    public static boolean debugEnabled;
    private final String keysPrefKey = "TAG_KEYS";
    private final String licenseKeyPrefKey = "TAG_LICENSE_KEY";
    private final String webServerUrlPrefKey = "TAG_URL_WEB_SERVER";

    private AppSettings settings;

    private String devInstanceName = "INSTANCE_DEV";
    private String qaInstanceName = "INSTANCE_QA";
    private String productionInstanceName = "INSTANCE_PRODUCTION";

    public static AppDelegate getInstance() {
        return instance;
    }

    public AppSettings getSettings() {
        return settings;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The instance name passed here is always the production one, so apiBaseUrl resolves to
        // the production host and the dev and QA comparisons in the constructor are not matched
        // from this call.
        settings = new AppSettings(getApplicationContext(), "INSTANCE_PRODUCTION");
    }

    /**
     * An inner (non-static) class, so it reads the enclosing AppDelegate's preference keys and
     * instance names; its private constructor means only AppDelegate can build one.
     */
    public class AppSettings {
        private final String userDataPrefKey = "TAG_USERDATA";
        public final String firstInstallPrefKey = "TAG_FIRST_INSTALL_COMPLETED";

        /**
         * These fractions change only in setWidth, by integer division: width 1080 gives 154, 83
         * and 108. getWidth updates width alone and leaves them as they were.
         */
        private int seventhOfWidth;
        private int thirteenthOfWidth;
        private int tenthOfWidth;
        private String webServerUrl;
        private String s3BaseUrl;
        private String licenseKey;
        private int width;
        private Context context;
        private String apiBaseUrl;
        private AgencyData keys;
        private Location location;
        private int height;
        // Orders entries by descending sort key; entries that cannot be compared sort first.
        private Comparator<SortableEntry> comparator = new Comparator<SortableEntry>() {
            public int compare(SortableEntry ar1, SortableEntry ar2) {
                try {
                    return ar2.getSortKey().compareTo(ar1.getSortKey());
                } catch (Exception ex) {
                    return -1;
                }
            }
        };

        private AppSettings(final Context context, String instance) {
            this.context = context;
            if (instance.equals(devInstanceName)) {
            } else if (instance.equals(qaInstanceName)) {
            }
            s3BaseUrl = "https://s3-ap-southeast-1.amazonaws.com/";
            apiBaseUrl = instance.equals(devInstanceName) ? "http://apidev.arservice.example" : (instance.equals(qaInstanceName) ? "http://apiqa.arservice.example" : "http://api.arservice.example");
        }

        /**
         * Falls back to Preferences only while the cached key is null or empty, and yields null if
         * nothing was ever stored. A stored empty string is therefore re-read on each call.
         */
        public String getLicenseKey() {
            if (licenseKey == null || licenseKey.length() == 0)
                licenseKey = Preferences.getString(context, licenseKeyPrefKey, null);
            return licenseKey;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        /**
         * Reads the live display height and overwrites the field, so a value given to setHeight
         * lasts only until the next getHeight.
         */
        public int getHeight() {
            height = context.getResources().getDisplayMetrics().heightPixels;
            return height;
        }

        public void setLocation(Location location) {
            this.location = location;
        }

        public Location getLocation() {
            return location;
        }

        public void setKeys(AgencyData keys) {
            // Stored as Gson JSON under the enclosing class's keysPrefKey, written before the
            // in-memory copy is replaced.
            Preferences.putString(context, keysPrefKey, new Gson().toJson(keys));
            this.keys = keys;
        }

        public void reset() {
        }

        public void setLicenseKey(String key) {
            Preferences.putString(context, licenseKeyPrefKey, key);
            this.licenseKey = key;
        }

        public String getApiBaseUrl() {
            return apiBaseUrl;
        }

        public String getWebServerUrl() {
            if (webServerUrl == null || webServerUrl.length() == 0)
                webServerUrl = Preferences.getString(context, webServerUrlPrefKey, null);
            return webServerUrl;
        }

        public void setWidth(int width) {
            thirteenthOfWidth = width / 13;
            seventhOfWidth = width / 7;
            tenthOfWidth = width / 10;
            this.width = width;
        }

        public int getWidth() {
            width = context.getResources().getDisplayMetrics().widthPixels;
            return width;
        }

        public void setWebServerUrl(String url) {
            Preferences.putString(context, webServerUrlPrefKey, url);
            this.webServerUrl = url;
        }

        public float getAspectRatio() {
            // Both sides are re-read from the display and divided as floats: 1920 by 1080 gives
            // about 1.78, so a value above 1 means the screen is taller than wide.
            return (float) getHeight() / (float) getWidth();
        }

    }
}
