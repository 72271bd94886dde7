/*
 * Gathers app, device, network and location details into a string map for each tracked event and
 * sends the map as extras of a broadcast Intent limited to the host app's own package. init stores
 * the application context and agency details in one shared instance, and getInstance returns null
 * until init has run. trackScreenViewed and trackCampaignElementCta build their event-specific
 * properties and pass them to trackEvent, which adds the common properties and hands the map to
 * broadcastEvent for logging and sending. updateLocation can be called at any time; it
 * reverse-geocodes a location into the geo strings and stores the Location that later broadcasts
 * attach.
 */
package com.soldaren.reveye.utils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateFormat;
import android.util.Log;

import com.soldaren.reveye.R;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * <p>Analytics manager to submit analytic events to SRVAnalytics.
 * Before using, the {@link #init(Application, String, String)} must be called with the
 * registered agency id.</p>
 */
public class AnalyticsManager {

    private final String logTag = "UTILAnalyticsManager";

    /* Event Names */
    private final String screenViewedEvent = "evt_screen_viewed";
    private final String ctaEvent = "evt_campaign_element_cta";

    /* Event Properties */
    private final String platformProperty = "evtprop_platform";
    private final String hostAppVersionProperty = "evtprop_host_app_version";
    private final String hostAppNameProperty = "evtprop_host_app_name";
    private final String dateTimeProperty = "evtprop_date_time";
    private final String arVersionProperty = "evtprop_ar_version";
    private final String agencyNameProperty = "evtprop_agency_name";
    private final String agencyIdProperty = "evtprop_agency_id";
    private final String networkProperty = "evtprop_network";
    private final String densityProperty = "evtprop_density";
    private final String screenProperty = "evtprop_screen";
    /**
     * Campaign, element and CTA keys are set only by the two public track methods, never by
     * trackEvent.
     */
    private final String campaignIdProperty = "evtprop_campaign_id";
    private final String campaignNameProperty = "evtprop_campaign_name";
    private final String elementIdProperty = "evtprop_element_id";
    private final String ctaTypeIdProperty = "evtprop_ctatype_id";
    private final String ctaTypeNameProperty = "evtprop_ctatype_name";
    private final String ctaDataProperty = "evtprop_cta_data";
    private final String ctaSourceProperty = "evtprop_cta_source";
    private final String timeSpentProperty = "evtprop_interaction_time";
    /**
     * Both geo keys fall back to Unknown in trackEvent until updateLocation has filled geo and
     * geoPrecise.
     */
    private final String geoProperty = "evtprop_geo";
    private final String geoPreciseProperty = "evtprop_geo_precise";

    /* Cell data value string for NetworkType value*/
    private final NetworkType cellularType = new NetworkType("evtprop_value_cellular");

    /* WIFI value type as NetworkType value*/
    private final NetworkType wifiType = new NetworkType("evtprop_value_wifi");

    /* Error value type as NetworkType value*/
    private final NetworkType errorType = new NetworkType("evtprop_value_error");

    /* Singleton */
    private static AnalyticsManager instance;

    /**
     * Application context set by init; every system service lookup, resource read and the
     * broadcast itself go through it, so init must run before any event is tracked.
     */
    private Context context;
    /**
     * Last location accepted by updateLocation, attached as the location extra only when non-null.
     */
    private Location location;
    /**
     * Host app version, host app name and AR version are computed on the first tracked event and
     * cached; because the checks test for null, a failed lookup is retried on the next event.
     */
    private String hostAppVersion;
    private String hostAppName;
    private String arVersion;
    private String agencyId;
    private String agencyName;
    /**
     * Built as city;region;countryCode, with Unknown standing in for any missing part, for example
     * city;Unknown;US.
     */
    private String geo;
    /**
     * Built as latitude,longitude;postalCode, with the coordinates in Java's default
     * double-to-string form.
     */
    private String geoPrecise;

    private AnalyticsManager() {
    }

    public static AnalyticsManager getInstance() {
        return instance;
    }

    /**
     * Creates the shared instance on the first call; every call overwrites the context and agency
     * fields, so a later call changes the agency reported in all following events, while cached
     * versions, geo strings and location are kept.
     */
    public static AnalyticsManager init(Application application, String agencyId, String agencyName) {

        if (instance == null) {
            instance = new AnalyticsManager();
        }
        instance.context = application.getApplicationContext();
        instance.agencyId = agencyId;
        instance.agencyName = agencyName;

        return instance;
    }

    /**
     * Returns the label the package manager loads for this application, or null if loading throws.
     */
    private String getAppName(Context context) {
        String appName = null;
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            PackageManager packageManager = context.getPackageManager();
            appName = applicationInfo.loadLabel(packageManager).toString();
        } catch(Exception e) {
            // app name retrieval failed
        }
        return appName;
    }

    /**
     * Returns the versionName of this package, or null if the lookup throws.
     */
    private String getAppVersion(Context context) {
        String appVersionName = null;
        try {
            final PackageInfo pInfo =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersionName = pInfo.versionName;

        } catch(Exception e) {
            // app version retrieval failed
        }
        return appVersionName;
    }

    private String getArVersion(Context context) {
        return context.getResources().getString(R.string.wowsome_ar_version);
    }


    /**
     * Maps the display density to a bucket value: 0.75 gives l, 1.0 up to but not including 1.5
     * gives m, exactly 1.5 gives h, above 1.5 up to 2.0 gives xh, above 2.0 up to 3.0 gives xxh;
     * anything else, such as 3.5 or 0.8, falls through to xxxh.
     */
    private static String getDensityName(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        if (density == 0.75f) {
            return "evtprop_value_l";       //LDPI 0.75f
        } else if (density >= 1.0f && density < 1.5f) {
            return "evtprop_value_m";       //MDPI 1.0f
        } else if (density == 1.5f) {
            return "evtprop_value_h";       //HDPI 1.5f
        } else if (density > 1.5f && density <= 2.0f) {
            return "evtprop_value_xh";      //XHDPI 2.0f
        } else if (density > 2.0f && density <= 3.0f) {
            return "evtprop_value_xxh";     //XXHDPI 3.0f
        } else {
            return "evtprop_value_xxxh";    // XXXHDPI 4.0f
        }
    }

    /**
     * Wi-Fi is checked first, so a device with both Wi-Fi and mobile connected reports wifi; with
     * neither connected it reports the error value.
     */
    private NetworkType getNetworkType(Context context) {
        if (isWifiConnected(context)) {
            return wifiType;
        } else if (isCellularConnected(context)) {
            return cellularType;
        } else {
            return errorType;
        }
    }

    private boolean isWifiConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null NetworkInfo means the device reports no network of this type, which counts as not
        // connected.
        NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWifi != null && mWifi.getState() == NetworkInfo.State.CONNECTED;
    }

    private boolean isCellularConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mCellular = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return mCellular != null && mCellular.getState() == NetworkInfo.State.CONNECTED;
    }

    private String currentDateTime() {
        // Formats the current time as day, abbreviated month name in the default locale,
        // four-digit year and 24-hour time.
        return DateFormat.format("dd/MMM/yyyy HH:mm:ss", new Date()).toString();
    }

    public void updateLocation(Location location) {

        if (location == null) {
            return;
        }
        try {

            // The coordinates become strings here and are parsed back for the geocoder, so
            // geoPrecise holds exactly the text that was geocoded.
            String lat = "" + location.getLatitude(),
                    lng = "" + location.getLongitude();

            if (lat != null || lat.length() > 0 || lng != null || lng.length() > 0) {

                // The default locale decides the language of the locality and region names.
                Geocoder gcd = new Geocoder(context, Locale.getDefault());

                // Asks for at most one address; the lookup can throw IOException, which the outer
                // catch prints.
                List<Address> addresses = gcd.getFromLocation(
                        Double.parseDouble(lat),
                        Double.parseDouble(lng), 1
                );

                // An empty result list makes get(0) throw, so the catch runs and geo, geoPrecise
                // and location all keep their previous values.
                Address address = addresses.get(0);

                String city = address.getLocality();
                if (city == null || city.length() == 0) {
                    city = "Unknown";
                }

                String region = address.getAdminArea();
                if (region == null || region.length() == 0) {
                    region = "Unknown";
                }

                String countryCode = address.getCountryCode();
                if (countryCode == null || countryCode.length() == 0) {
                    countryCode = "Unknown";
                }

                String postalCode = address.getPostalCode();
                if (postalCode == null || postalCode.length() == 0) {
                    postalCode = "Unknown";
                }

                this.geo = city + ";" + region + ";" + countryCode;
                this.geoPrecise = lat + "," + lng + ";" + postalCode;
            }


            // Reached only when geocoding succeeded, since any exception above skips this
            // assignment.
            this.location = location;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the common properties to the caller's map, creating a map if null, then broadcasts it;
     * any exception is printed and logged, and the event is dropped.
     */
    private void trackEvent(String eventName, HashMap<String, String> eventProperties) {

        try {

            if (eventProperties == null) {
                eventProperties = new HashMap<>();
            }

            // The common properties are written after the caller's, so a caller key with the same
            // name is overwritten.
            eventProperties.put(agencyIdProperty, agencyId);
            eventProperties.put(agencyNameProperty, agencyName);

            if (hostAppName == null) {
                hostAppName = getAppName(context);
            }

            if (hostAppVersion == null) {
                hostAppVersion = getAppVersion(context);
            }

            if (arVersion == null) {
                arVersion = getArVersion(context);
            }

            eventProperties.put(hostAppVersionProperty, hostAppVersion);
            eventProperties.put(hostAppNameProperty, hostAppName);
            eventProperties.put(arVersionProperty, arVersion);

            // Density and network type are read again for every event rather than cached.
            eventProperties.put(densityProperty, getDensityName(context));
            eventProperties.put(networkProperty, getNetworkType(context).toString());

            eventProperties.put(platformProperty, "evtprop_value_android");

            String geoValue = geo != null && geo.length() > 0 ? geo : "Unknown";
            eventProperties.put(geoProperty, geoValue);

            String geoPreciseValue = geoPrecise != null && geoPrecise.length() > 0 ? geoPrecise : "Unknown";
            eventProperties.put(geoPreciseProperty, geoPreciseValue);

            // The timestamp is taken when the event is tracked, not when it was passed in.
            eventProperties.put(dateTimeProperty, currentDateTime());

            broadcastEvent(eventName, eventProperties);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(logTag, e.toString());
        }
    }

    /**
     * Campaign id and name are added only when non-null, so screens outside a campaign omit those
     * keys; the interaction time is sent as a decimal string, so 1500 becomes "1500".
     */
    public void trackScreenViewed(
            String screenName,
            long interactionTime, String campaignId, String campaignName) {

        HashMap<String, String> eventProperties = new HashMap<>();
        eventProperties.put(screenProperty, screenName);

        if (campaignId != null) {
            eventProperties.put(campaignIdProperty, campaignId);
        }

        if (campaignName != null) {
            eventProperties.put(campaignNameProperty, campaignName);
        }

        eventProperties.put(timeSpentProperty, "" + interactionTime);
        trackEvent(screenViewedEvent, eventProperties);

    }

    /**
     * Unlike trackScreenViewed, every argument is put even when null; the CTA type id gets a
     * ctatype- prefix, so 7 becomes ctatype-7, and the source is always the catalogue value.
     */
    public void trackCampaignElementCta(
            String elementId,
            String campaignId, String campaignName, String ctaTypeId,
            String ctaTypeName, String ctaData) {

        HashMap<String, String> eventProperties = new HashMap<>();
        eventProperties.put(elementIdProperty, elementId);
        eventProperties.put(campaignIdProperty, campaignId);
        eventProperties.put(campaignNameProperty, campaignName);
        eventProperties.put(ctaTypeIdProperty, "ctatype-" + ctaTypeId);
        eventProperties.put(ctaTypeNameProperty, ctaTypeName);
        eventProperties.put(ctaDataProperty, ctaData);
        eventProperties.put(ctaSourceProperty, "evtprop_value_catalogue");
        trackEvent(ctaEvent, eventProperties);
        Log.d(logTag, "onCampaignElementTouched event called");
    }

    /**
     * Logs the event, then sends it as a broadcast; failures in either step are only logged, so
     * callers never see them.
     */
    private void broadcastEvent(String eventName, HashMap<String, String> eventProperties) {

        if (eventProperties == null) {
            return;
        }

        try {

            logEvent(eventName, eventProperties);

            try {
                Intent broadcastIntent = new Intent("com.brarefen.ar.SRVAnalytics");
                // setPackage limits delivery to receivers inside the host app's own package.
                broadcastIntent.setPackage(context.getPackageName());

                // Each property becomes a String extra under its own key, null values included.
                for (Map.Entry<String, String> entry : eventProperties.entrySet()) {
                    broadcastIntent.putExtra(entry.getKey(), entry.getValue());
                }

                // eventName is added after the properties, so it replaces any property stored
                // under that key.
                broadcastIntent.putExtra("eventName", eventName);

                if (location != null) {
                    // Location is Parcelable, so the whole object travels as an extra.
                    broadcastIntent.putExtra("location", location);
                }

                context.sendBroadcast(broadcastIntent);
            } catch (Exception e) {
                Log.e(logTag, "Exception in sending an Event " + e.toString());
            }
        } catch (Exception e) {
            Log.e(logTag, "Exception in sending an Event " + e.toString());
        }
    }

    /**
     * Writes the event name and one key : value line per property to the debug log; HashMap
     * iteration gives no fixed key order.
     */
    private void logEvent(String eventName, HashMap<String, String> eventProperties) {
        String message = "__________________ " + eventName + " __________________\n";

        for (Map.Entry<String, String> entry : eventProperties.entrySet()) {
            message = message + entry.getKey() + " : " + entry.getValue() + "\n";
        }

        message = message + "____________________________________________";
        Log.d(logTag, message);
    }

    /*
    *  The "evtprop_network" value type eg: wifi, cellular, etc.
    */
    public class NetworkType {

        /**
         * The string sent as the network property, returned unchanged by toString.
         */
        private String value;

        public NetworkType(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
