/*
 * Builds analytics events as string key-value maps and broadcasts them to receivers inside the
 * host app's own package. Each track method fills in keys for its event and passes the map to
 * sendEvent. sendEvent then adds shared context: platform, agency, library and host-app versions,
 * the last geocoded place, a timestamp, a screen density bucket and the connection type. Until
 * updateLocation succeeds, the geo keys hold Unknown placeholders and no location extra is
 * attached. The constructor reads the versions and the app label once and fills two maps from
 * error codes to descriptions.
 */
package com.brarefen.ar.panels;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateFormat;
import android.util.Log;

import com.brarefen.ar.R;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class AnalyticsManager {
    public static AnalyticsManager instance;
    public String agencyName;
    public String agencyId;
    /**
     * Download failure codes mapped to readable text. Keys are numeric codes stored as strings, so
     * lookups must use "5", not 5.
     */
    public Map<String, String> downloadErrors;
    /**
     * The last location whose geocoding did not throw; each later event carries it as a Parcelable
     * extra.
     */
    private Location lastLocation;
    private String arVersion;
    private String hostAppVersion;
    /**
     * General and media-playback error codes mapped to readable text, keyed the same way as
     * downloadErrors.
     */
    public Map<String, String> errorMessages;
    /**
     * One shared instance per connection kind. selectNetworkType returns one of them, and its
     * label becomes the evtprop_network value.
     */
    private final NetworkType wifiType;
    private final NetworkType cellularType;
    private final NetworkType errorType;
    private Context context;
    /**
     * City, region and country from the last successful geocode, joined with semicolons, e.g.
     * "Unknown;Region;US" when the locality is empty.
     */
    private String geoSummary;
    /**
     * Latitude and longitude joined by a comma, then the postal code, e.g. "12.5,-3.25;12345".
     */
    private String geoPrecise;
    private String hostAppName;
    private final String logTag;

    public AnalyticsManager(Context context) {

        logTag = "UTILAnalyticsManager";
        // Both maps are created before the try block, so they are non-null even if the resource or
        // package lookups below throw.
        errorMessages = new HashMap<>();
        downloadErrors = new HashMap<>();
        wifiType = new NetworkType("evtprop_value_wifi");
        cellularType = new NetworkType("evtprop_value_cellular");
        errorType = new NetworkType("evtprop_value_error");
        // If anything here throws, the fields assigned after that point stay null, and sendEvent
        // then leaves out the keys that depend on them.
        try {
            this.context = context;
            arVersion = context.getResources().getString(R.string.wowsome_ar_version);

            this.hostAppName = getAppName(context);
            this.hostAppVersion = getAppVersion(context);
            this.errorMessages.put("1", "No Internet connection");
            this.errorMessages.put("2", "Get metaData fail");
            this.errorMessages.put("3", "When we are downloading multiple images and one or many are failed.");
            this.errorMessages.put("11", "Unable to find resource");
            this.errorMessages.put("12", "Unable to find resource at the specified URL. (or) Failed to load media");
            this.errorMessages.put("13", "AVPlayer Status : Failed/Unknown/Did not get any status");
            this.errorMessages.put("14", "Video buffering is not started");
            this.errorMessages.put("15", "After starting the video play if Internet connection is disconnected");
            this.downloadErrors.put("3", "Image download fail with any resons(timeout)");
            this.downloadErrors.put("4", "Download image temporary location not found");
            this.downloadErrors.put("5", "Unable to extract data from location");
            this.downloadErrors.put("6", "Downloaded location data is nil");
            this.downloadErrors.put("7", "Unable to extract image from data");
            this.downloadErrors.put("8", "Downloaded image data is nil");
            this.downloadErrors.put("9", "After starting the downloading if Internet connection is disconnected");
            this.downloadErrors.put("10", "When we are downloading multiple images and one or many are failed.");
        } catch (Exception e) {
        }
    }

    /**
     * Formats the current time as a two-digit day, abbreviated month name, four-digit year and
     * 24-hour clock; sent as evtprop_date_time.
     */
    private static String currentTimestamp() {
        return DateFormat.format("dd/MMM/yyyy HH:mm:ss", new Date()).toString();
    }

    /**
     * Returns the host package's versionName, or null if the lookup throws. A null here makes
     * sendEvent drop both host-app keys.
     */
    private static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * Returns the label from the app's ApplicationInfo, or null on any exception.
     */
    private static String getAppName(Context context) {
        try {
            return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        } catch (Exception unused) {
            return null;
        }
    }

    public static void campaignAction(String campaignId, String campaignName, String action) {
        HashMap<String, String> params = new HashMap<>();
        params.put("evtprop_campaign_id", campaignId);
        params.put("evtprop_campaign_name", campaignName);
        params.put("evtprop_action", action);
    }

    /**
     * Reverse-geocodes the location to a single address and caches the summary and precise strings
     * for later events. An empty or null locality, admin area, country code or postal code each
     * becomes Unknown. If the geocoder returns no results, get(0) throws and the stack trace is
     * printed; geoSummary, geoPrecise and lastLocation keep their previous values. A null location
     * changes nothing.
     */
    public final void updateLocation(Location location) {
        String city;
        String region;
        String country;
        String postal;
        if (location != null) {
            try {
                // The coordinates are kept as text for geoPrecise and parsed back to doubles for
                // the geocoder call.
                String latitude = location.getLatitude() + "";
                String longitude = location.getLongitude() + "";
                if (latitude != null || latitude.length() > 0 || longitude != null || longitude.length() > 0) {
                    Address address = new Geocoder(context, Locale.getDefault()).getFromLocation(Double.parseDouble(latitude), Double.parseDouble(longitude), 1).get(0);
                    String locality = address.getLocality();
                    if (locality != null && locality.length() != 0) {
                        city = locality;
                    } else {
                        city = "Unknown";
                    }
                    String adminArea = address.getAdminArea();
                    if (adminArea == null || adminArea.length() == 0) {
                        region = "Unknown";
                    } else {
                        region = adminArea;
                    }
                    String countryCode = address.getCountryCode();
                    if (countryCode == null || countryCode.length() == 0) {
                        country = "Unknown";
                    } else {
                        country = countryCode;
                    }
                    String postalCode = address.getPostalCode();
                    if (postalCode == null || postalCode.length() == 0) {
                        postal = "Unknown";
                    } else {
                        postal = postalCode;
                    }
                    // Example: locality null, admin area "Region" and country "US" give
                    // "Unknown;Region;US". Postal "12345" at 12.5, -3.25 gives geoPrecise
                    // "12.5,-3.25;12345".
                    geoSummary = city + ";" + region + ";" + country;
                    geoPrecise = latitude + "," + longitude + ";" + postal;
                }
                // Reached only when geocoding did not throw, so lastLocation comes from the same
                // call as the cached geo strings.
                lastLocation = location;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * interactionTime is sent as its decimal string, e.g. 1500 becomes "1500". Its unit is
     * whatever the caller measured.
     */
    public final void trackScreenViewed(String screen, long interactionTime) {
        HashMap params = new HashMap();
        params.put("evtprop_screen", screen);
        params.put("evtprop_interaction_time", String.valueOf(interactionTime));
        sendEvent("evt_screen_viewed", params);
    }

    /**
     * The float durations go through String.valueOf, so 2.5f is sent as "2.5" and 3f as "3.0".
     */
    public final void trackCampaignActiveTime(String campaignId, String campaignName, float modelDuration, float loadingDuration, float snapToScreenDuration) {
        HashMap params = new HashMap();
        params.put("evtprop_campaign_id", campaignId);
        params.put("evtprop_campaign_name", campaignName);
        params.put("evtprop_3d_duration", String.valueOf(modelDuration));
        params.put("evtprop_loading_duration", String.valueOf(loadingDuration));
        params.put("evtprop_snap_to_screen_duration", String.valueOf(snapToScreenDuration));
        sendEvent("evt_campaign_active_time", params);
    }

    public final void trackCampaignScanned(String campaignId, String campaignName, String trackableId) {
        HashMap params = new HashMap();
        params.put("evtprop_campaign_id", campaignId);
        params.put("evtprop_campaign_name", campaignName);
        params.put("evtprop_trackable_id", trackableId);
        sendEvent("evt_campaign_scanned", params);
    }

    /**
     * The CTA type id gets a prefix: "7" is sent as "ctatype-7" and a null id as "ctatype-null".
     * Every other value is passed through unchanged, nulls included.
     */
    public final void trackElementCta(String elementId, String campaignId, String campaignName, String ctaSource, String ctaTypeId, String ctaTypeName, String ctaData) {
        HashMap params = new HashMap();
        params.put("evtprop_element_id", elementId);
        params.put("evtprop_campaign_id", campaignId);
        params.put("evtprop_campaign_name", campaignName);
        params.put("evtprop_ctatype_id", "ctatype-".concat(String.valueOf(ctaTypeId)));
        params.put("evtprop_ctatype_name", ctaTypeName);
        params.put("evtprop_cta_data", ctaData);
        params.put("evtprop_cta_source", ctaSource);
        sendEvent("evt_campaign_element_cta", params);
    }

    /**
     * Adds the shared context keys to params in place, so the caller's map is changed and any of
     * these keys it already held are overwritten. A null params is replaced by a fresh map. Any
     * exception while building or sending is logged, and the event is then not broadcast. Every
     * map entry becomes a string extra on an intent limited to the host package.
     */
    public final void sendEvent(String eventName, HashMap<String, String> params) {
        try {
            try {
                if (params == null) {
                    params = new HashMap<>();
                }
                params.put("evtprop_platform", "evtprop_value_android");
                // Agency values are put even when null, and the extras then carry null strings.
                params.put("evtprop_agency_id", agencyId);
                params.put("evtprop_agency_name", agencyName);
                if (arVersion != null) {
                    if (arVersion.length() != 0) {
                        params.put("evtprop_ar_version", arVersion);
                    }
                }
                // The two host-app keys go in together, and only when both the name and the
                // version were resolved.
                if (this.hostAppVersion != null) {
                    if (this.hostAppName != null) {
                        params.put("evtprop_host_app_version", this.hostAppVersion);
                        params.put("evtprop_host_app_name", this.hostAppName);
                    }
                }
                // Before updateLocation succeeds, the placeholders keep the same number of
                // semicolon-separated fields as real values.
                params.put("evtprop_geo", (geoSummary == null || geoSummary.length() <= 0) ? "Unknown;Unknown;Unknown" : geoSummary);
                params.put("evtprop_geo_precise", (geoPrecise == null || geoPrecise.length() <= 0) ? "Unknown;Unknown" : geoPrecise);
                params.put("evtprop_date_time", currentTimestamp());
                params.put("evtprop_density", getDensityBucket(context));
                // Wi-Fi is checked first, so a device connected to both reports Wi-Fi. With
                // neither connected, the error label is sent.
                params.put("evtprop_network", selectNetworkType(context).toString());
                logParams(eventName, params);
                Intent intent = new Intent("com.brarefen.ar.SRVAnalytics");
                intent.setPackage(context.getPackageName());
                for (Map.Entry entry : params.entrySet()) {
                    intent.putExtra((String) entry.getKey(), (String) entry.getValue());
                }
                // eventName and location are set after the loop, so a params key with either name
                // would be replaced here.
                intent.putExtra("eventName", eventName);
                if (lastLocation != null) {
                    intent.putExtra("location", lastLocation);
                }
                context.sendBroadcast(intent);
            } catch (Exception e) {
                Log.e(logTag, "Exception in sending an Event " + e.toString());
            }
        } catch (Exception e2) {
            Log.e(logTag, "Exception in sending an Event " + e2.toString());
        }
    }

    private static void logParams(String eventName, HashMap<String, String> params) {
        String message = "______________________________________ " + eventName + " ________________________________________\n";
        for (Map.Entry entry : params.entrySet()) {
            message = message + entry.getKey() + " : " + entry.getValue() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(message);
        sb.append("_________________________________________________________________________________________________");
    }

    private NetworkType selectNetworkType(Context context) {
        if (isWifiConnected(context)) {
            return wifiType;
        }
        if (isCellularConnected(context)) {
            return cellularType;
        }
        return errorType;
    }

    private static boolean isWifiConnected(Context context) {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED;
    }

    private static boolean isCellularConnected(Context context) {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED;
    }

    /**
     * Maps screen density to a label by lower bounds. For example, 2.625 gives the xh label, 1.5
     * gives the h label, and anything under 1.0, such as 0.75, gives "ldpi".
     */
    private static String getDensityBucket(Context context) {
        double density = context.getResources().getDisplayMetrics().density;
        if (density >= 4.0d) {
            return "evtprop_value_xxxh";
        }
        if (density >= 3.0d) {
            return "evtprop_value_xxh";
        }
        if (density >= 2.0d) {
            return "evtprop_value_xh";
        }
        if (density >= 1.5d) {
            return "evtprop_value_h";
        }
        if (density >= 1.0d) {
            return "evtprop_value_m";
        }
        return "ldpi";
    }

    /**
     * Wraps a fixed label. toString returns that label, and it is the text sendEvent sends as the
     * network value.
     */
    public static final class NetworkType {
        String label;

        public NetworkType(String label) {
            this.label = label;
        }

        @Override
        public final String toString() {
            return this.label;
        }
    }
}
