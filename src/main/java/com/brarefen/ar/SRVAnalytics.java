/*
 * Runs a started service that reads agency ID and name from the start intent and registers a
 * broadcast receiver bound to an EventReporter for that agency. Each broadcast is flattened into
 * string properties plus an optional location, and the reporter then adds the agency tags and
 * pushes the event to CleverTap. The receiver is replaced on each new start and unregistered on
 * task removal or destroy, with failures only logged.
 */
package com.brarefen.ar;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;

import java.util.HashMap;

/**
 * Started service that turns broadcasts on action com.brarefen.ar.SRVAnalytics into analytics
 * events tagged with the agency from the start intent.
 */
public class SRVAnalytics extends Service {
    private final String tag = "SRVAnalytics";
    private Context context;
    /**
     * Null before the first start and again after onTaskRemoved.
     */
    private BroadcastReceiver receiver;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        try {
            // If unregistering fails, the failure is logged and super.onDestroy still runs.
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(tag, "on ending session");
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            context = this;
            // A null intent or missing extras throws here; the outer catch logs it and no new
            // receiver is registered.
            Bundle bundle = intent.getExtras();
            String agencyId = bundle.getString("agencyId");
            String agencyName = bundle.getString("agencyName");
            // Final so the anonymous receiver captures it; each receiver therefore keeps the
            // agency from the start call that created it.
            final EventReporter reporter = new EventReporter(this, agencyId, agencyName);
            // A start while running replaces the receiver, so only the latest agency's one is
            // registered.
            if (receiver != null)
                unregisterReceiver(receiver);
            receiver = new BroadcastReceiver() {
                @Override
                public final void onReceive(Context context, Intent intent) {
                    try {
                        Bundle bundle = intent.getExtras();
                        String eventName = bundle.getString("eventName");
                        // The location is taken out as a Parcelable and removed so that the string
                        // copy below skips it.
                        Location loc = bundle.getParcelable("location");
                        bundle.remove("location");
                        HashMap<String, String> properties = new HashMap();
                        // For example, extras {eventName: "scan", screen: "ar", location: L} give
                        // the event name "scan", the properties {screen: "ar"} and the location L
                        // once eventName is removed below.
                        for (String key : bundle.keySet())
                            properties.put(key, bundle.getString(key));
                        properties.remove("eventName");
                        reporter.sendEvent(eventName, properties, loc);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(tag, e.toString());
                    }
                }
            };
            // Only broadcasts with this exact action arrive here, and senders must put eventName
            // and the other values in as string extras.
            registerReceiver(receiver, new IntentFilter("com.brarefen.ar.SRVAnalytics"));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(tag, "error while inilizing and receiving broad cast" + e.toString());
        }
        // This return value asks Android to restart the service with the last intent if the
        // service is killed, so the agency extras are read again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Unregisters when the task is removed; a later onDestroy attempt then ends in its catch,
        // and a later start registers a new receiver.
        try {
            unregisterReceiver(receiver);
            // Clearing the field makes a later onStartCommand skip its unregister step.
            receiver = null;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(tag, "on ending session");
        }
    }

    @Override
    public boolean stopService(Intent name) {
        return super.stopService(name);
    }

    /**
     * Wraps the CleverTap instance together with the agency tags added to every event.
     */
    final class EventReporter {
        private Context context;
        private CleverTapAPI analytics;
        private String agencyId;
        private String agencyName;

        public EventReporter(Context context, String agencyId, String agencyName) {
            this.context = context;
            this.agencyId = agencyId;
            this.agencyName = agencyName;
            try {
                // If this fails, analytics stays null; sendEvent then throws from setLocation when
                // given a location, which the receiver's catch logs, or logs from its own catch
                // otherwise, and either way the event is not sent.
                analytics = CleverTapAPI.getInstance(this.context);
            } catch (CleverTapMetaDataNotFoundException e) {
                e.printStackTrace();
            } catch (CleverTapPermissionsNotSatisfied e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e(tag, "While iniatializing WowsomeAnalytics " + ex.toString());
            }
        }

        final void sendEvent(String eventName, HashMap<String, String> properties, Location loc) {
            if (loc != null) analytics.setLocation(loc);
            try {
                // The agency keys are written last, so they overwrite any same-named keys from the
                // broadcast.
                properties.put("evtprop_agency_id", agencyId);
                properties.put("evtprop_agency_name", agencyName);
                // The values are copied into a map with Object values because a HashMap<String,
                // String> cannot be passed where a Map<String, Object> is expected.
                HashMap<String, Object> props = new HashMap();
                for (String key : properties.keySet())
                    props.put(key, properties.get(key));
                analytics.event.push(eventName, props);
            } catch (Exception e) {
                Log.e(tag, "Exception in sending an Event " + e.toString());
            }
        }
    }
}
