/*
 * AnalyticsManager is checked as it sends each event as a broadcast with action
 * com.brarefen.ar.SRVAnalytics, limited to the app's package, carrying the event name and
 * properties as string extras. ParisGeocoder replaces Geocoder so reverse geocoding always returns
 * one fixed Paris address. lastBroadcast checks the action and package on the newest broadcast
 * before each test reads its extras.
 */
package com.soldaren.reveye.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AnalyticsManagerTest.ParisGeocoder.class)
public class AnalyticsManagerTest {

    @Implements(Geocoder.class)
    public static class ParisGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.FRANCE);
            address.setLocality("Paris");
            address.setAdminArea("IDF");
            address.setCountryCode("FR");
            return Collections.singletonList(address);
        }
    }

    private static Intent lastBroadcast(Application app) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Reads the newest broadcast. An empty list would make get(-1) throw.
        Intent intent = sent.get(sent.size() - 1);
        assertEquals("com.brarefen.ar.SRVAnalytics", intent.getAction());
        assertEquals(app.getPackageName(), intent.getPackage());
        return intent;
    }

    @Test
    public void screenAndCtaEventsGoToSrvAnalyticsWithCommonAndGeoProperties() {
        Application app = RuntimeEnvironment.getApplication();
        AnalyticsManager analytics = AnalyticsManager.init(app, "agency-7", "Print House");

        analytics.trackScreenViewed("evtprop_value_catalogue", 12, null, null);
        Intent screen = lastBroadcast(app);
        assertEquals("evt_screen_viewed", screen.getStringExtra("eventName"));
        // The interaction time of 12 is sent as the string "12".
        assertEquals("12", screen.getStringExtra("evtprop_interaction_time"));
        assertEquals("agency-7", screen.getStringExtra("evtprop_agency_id"));
        assertEquals("evtprop_value_android", screen.getStringExtra("evtprop_platform"));
        // Before any location is known, the geo property is "Unknown".
        assertEquals("Unknown", screen.getStringExtra("evtprop_geo"));

        Location location = new Location("gps");
        location.setLatitude(48.85);
        location.setLongitude(2.29);
        analytics.updateLocation(location);
        analytics.trackCampaignElementCta("el-1", "feed-106", "Autumn Boots", "7", "evtprop_value_tweet", "Boots");
        Intent cta = lastBroadcast(app);
        assertEquals("evt_campaign_element_cta", cta.getStringExtra("eventName"));
        // The action type "7" is sent with a "ctatype-" prefix.
        assertEquals("ctatype-7", cta.getStringExtra("evtprop_ctatype_id"));
        // Once a location is set, geo joins locality, admin area and country code with ";" to give
        // "Paris;IDF;FR". The precise form puts the coordinates "48.85,2.29" before ";Unknown".
        assertEquals("Paris;IDF;FR", cta.getStringExtra("evtprop_geo"));
        assertEquals("48.85,2.29;Unknown", cta.getStringExtra("evtprop_geo_precise"));
        assertEquals(location, cta.getParcelableExtra("location"));
    }

    @Test
    public void aTabletWithoutACellularRadioAndWithWifiOffReportsNoNetwork() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // A null mobile entry stands for a device without a cellular radio. Together with Wi-Fi
        // disconnected, the network property becomes evtprop_value_error.
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));

        AnalyticsManager.init(app, "agency-7", "Print House").trackScreenViewed("evtprop_value_catalogue", 3, null, null);
        assertEquals("evtprop_value_error", lastBroadcast(app).getStringExtra("evtprop_network"));
    }
}
