// Stand-in for the CleverTap Android SDK's CleverTapAPI (not served by any registry): only the
// members that SRVAnalytics calls. It records what it is given, in memory and in the log.
package com.clevertap.android.sdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.util.Log;

import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CleverTapAPI {
    private static CleverTapAPI instance;
    public final EventHandler event = new EventHandler();
    public Location location;

    public static synchronized CleverTapAPI getInstance(Context context)
            throws CleverTapMetaDataNotFoundException, CleverTapPermissionsNotSatisfied {
        String[] requested;
        try {
            requested = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            throw new CleverTapMetaDataNotFoundException("no package info for " + context.getPackageName());
        }
        if (requested == null || !Arrays.asList(requested).contains(Manifest.permission.INTERNET)) {
            throw new CleverTapPermissionsNotSatisfied("the manifest does not ask for android.permission.INTERNET");
        }
        if (instance == null) {
            instance = new CleverTapAPI();
        }
        return instance;
    }

    public void setLocation(Location location) {
        this.location = location;
        Log.i("CleverTap", "location " + location);
    }

    public static class EventHandler {
        /** Each pushed event as "name {property=value, ...}", oldest first. */
        public final List<String> pushed = new ArrayList<>();

        /**
         * This stub only keeps the event in the list and writes it to the log, whereas the
         * CleverTap SDK queues pushed events for upload to CleverTap's servers.
         */
        public synchronized void push(String eventName, Map<String, Object> properties) {
            String entry = eventName + " " + new TreeMap<>(properties);
            pushed.add(entry);
            Log.i("CleverTap", entry);
        }
    }
}
