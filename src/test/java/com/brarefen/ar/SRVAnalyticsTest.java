/*
 * Tests SRVAnalytics, a service whose start intent carries the agency. Events are sent through
 * AnalyticsManager or a broadcast, and the tests read what reached CleverTapAPI's event.pushed
 * list, where each entry is a name followed by its properties in braces. The second test checks
 * that restarting the service leaves a single receiver.
 */
package com.brarefen.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import com.brarefen.ar.panels.AnalyticsManager;
import com.clevertap.android.sdk.CleverTapAPI;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SRVAnalyticsTest {

    @Test
    public void anEventReachesCleverTapThroughTheServiceWithItsAgencyAndLocation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(SRVAnalytics.class,
                new Intent(app, SRVAnalytics.class).putExtra("agencyId", "ag-7").putExtra("agencyName", "Agency Seven"))
                .create().startCommand(0, 1);
        AnalyticsManager analytics = new AnalyticsManager(app);
        // The asserts below still find ag-7, so the agency in the event comes from the service's
        // start intent, not from this field.
        analytics.agencyId = "from-the-ar-screen";
        analytics.trackScreenViewed("evtprop_value_interactive_print", 12);
        // Delivers the broadcast queued on the main looper so the receiver runs before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();

        CleverTapAPI cleverTap = CleverTapAPI.getInstance(app);
        List<String> pushed = cleverTap.event.pushed;
        String event = pushed.get(pushed.size() - 1);
        assertTrue(event, event.startsWith("evt_screen_viewed {"));
        for (String property : new String[]{"evtprop_agency_id=ag-7", "evtprop_agency_name=Agency Seven",
                "evtprop_screen=evtprop_value_interactive_print", "evtprop_interaction_time=12",
                "evtprop_platform=evtprop_value_android", "evtprop_ar_version=1.0"}) {
            assertTrue(property, event.contains(property));
        }

        // the app's own AnalyticsManager sends the same broadcast; a location goes to CleverTap
        Location location = new Location("gps");
        location.setLatitude(45.75);
        // setPackage limits the broadcast to this app so the service's receiver gets it; the
        // location extra is passed on to CleverTap.
        app.sendBroadcast(new Intent("com.brarefen.ar.SRVAnalytics").setPackage(app.getPackageName())
                .putExtra("eventName", "evt_campaign_element_cta").putExtra("location", location));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(45.75, cleverTap.location.getLatitude(), 0);
        assertTrue(pushed.get(pushed.size() - 1).startsWith("evt_campaign_element_cta {evtprop_agency_id=ag-7"));
    }

    @Test
    public void aSecondStartReplacesTheReceiverSoAnEventIsSentOnceForTheLatestAgency() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // withIntent swaps the intent before the second startCommand, with start id 2, as in a
        // repeat start of a running service.
        Robolectric.buildService(SRVAnalytics.class,
                new Intent(app, SRVAnalytics.class).putExtra("agencyId", "ag-7").putExtra("agencyName", "Agency Seven"))
                .create().startCommand(0, 1)
                .withIntent(new Intent(app, SRVAnalytics.class).putExtra("agencyId", "ag-8").putExtra("agencyName", "Agency Eight"))
                .startCommand(0, 2);
        List<String> pushed = CleverTapAPI.getInstance(app).event.pushed;
        int before = pushed.size();

        app.sendBroadcast(new Intent("com.brarefen.ar.SRVAnalytics").setPackage(app.getPackageName())
                .putExtra("eventName", "evt_campaign_scanned"));
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one new event; two live receivers would push it twice.
        assertEquals(before + 1, pushed.size());
        // The surviving receiver uses the agency from the second start.
        assertTrue(pushed.get(before), pushed.get(before).contains("evtprop_agency_id=ag-8"));
    }
}
