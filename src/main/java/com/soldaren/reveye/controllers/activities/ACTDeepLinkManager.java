/*
 * Turns an incoming link into a feed to open. onCreate keeps the text after linkPrefix as
 * feedToken, hands a link without one to another app and finishes. Otherwise it loads agency data
 * once camera permission is settled. loadAgencyData sends the request on a new thread. A good
 * response stores the agency keys in the shared settings; when no analytics instance exists, it
 * starts analytics and looks up a location first, then calls openFeed. A failed response shows a
 * retry dialog that loads again or finishes. openFeed acts only when onCreate found a token, so
 * without one this screen stays open.
 */
package com.soldaren.reveye.controllers.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.soldaren.reveye.R;
import com.soldaren.reveye.controllers.AppDelegate;
import com.soldaren.reveye.utils.AnalyticsManager;
import com.soldaren.reveye.utils.AppConstants;
import com.brarefen.api.ApiFactory;
import com.brarefen.a.callbacks.ApiCallback;
import com.brarefen.a.callbacks.EventSender;
import com.brarefen.ar.SRVAnalytics;
import com.brarefen.media.AgencyData;
import com.brarefen.media.StatusResult;

import java.util.ArrayList;
import java.util.List;

public class ACTDeepLinkManager extends Activity {

    /**
     * Taken in onCreate. It supplies the API base URL and license key and receives the agency keys
     * and location, so it must be set before loadAgencyData runs.
     */
    private AppDelegate.AppSettings session;

    private AppConstants helper;

    private long timestamp = 0;

    private String apiKey = "YOUR_API_KEY";
    /**
     * True only when onCreate parsed a non-empty feedToken; openFeed does nothing while it is
     * false.
     */
    private boolean openedFromLink = false;

    private String feedUrl = null;
    /**
     * The text after linkPrefix in the opening link, passed on to the feed screen in the web-link
     * bundle.
     */
    private String feedToken = null;

    private String linkPrefix = "links.example/";

    /**
     * @return controller to execute API calls
     */
    private EventSender sendRequest(ApiCallback callback) {
        return ApiFactory.create(session.getApiBaseUrl(), session.getLicenseKey(), null, callback);
    }

    /**
     * Makes exactly one callback call, on the calling thread. It reports unavailable when neither
     * GPS nor network is on, when fine location is not granted, or when no usable cached fix
     * exists; otherwise it reports the best last-known fix. No new fix is requested, so a device
     * with no cached location gets unavailable.
     */
    private void requestLocation(final DeepLinkLocationCallback callback, final Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (!isGPSEnabled && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // no location provider is enabled
            callback.onLocationUnavailable();
        } else {
            int hasFineLocPerm = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
            boolean hasFineLocationPermission = hasFineLocPerm == PackageManager.PERMISSION_GRANTED;
            if (!hasFineLocationPermission) {
                callback.onLocationUnavailable();
            }
            if (hasFineLocationPermission) {
                Location myLocation = null;
                List<String> providers = locationManager.getProviders(true);
                for (String provider : providers) {
                    Location l = locationManager.getLastKnownLocation(provider);
                    if (l == null) {
                        continue;
                    }
                    // getAccuracy is a radius in metres, so smaller wins. Example: a GPS fix at 12
                    // m beats a network fix at 40 m, whichever provider the loop reaches first.
                    if (myLocation == null
                            || (l.getAccuracy() < myLocation.getAccuracy())) {
                        myLocation = l;
                    }
                }

                // extract coordinates from location
                if (myLocation == null ||
                        myLocation.getLatitude() == 0 || myLocation.getLongitude() == 0) {
                    // A fix lying exactly on the equator or the prime meridian counts as missing
                    // too.
                    callback.onLocationUnavailable();
                } else {
                    callback.onLocationFound(myLocation);
                }
            }
        }

    }

    private void openUrl(String urlToOpen) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(urlToOpen));
        startActivity(intent);
    }

    /**
     * Copies the incoming extras, or starts an empty bundle, and adds the link flag and the token.
     * It wraps them in an ACTBlowUp intent that also names the start activity and the feeds
     * fragment. It is called from the success path of loadAgencyData.
     */
    private void openFeed() {
        if (openedFromLink) {
            // get extras
            Log.d("ACTDeepLinkManager", "opened from deepLink");
            Bundle webLink = getIntent().getExtras();
            if (null == webLink) {
                webLink = new Bundle();
            }

            //set bundle for ACTWebLink
            webLink.putBoolean("BUNDLE_EXTRA_boolean_is_opened_from_link", true);
            webLink.putString("BUNDLE_EXTRA_string_feed_token", feedToken);

            //start activity
            Intent startingIntent = new Intent(this, ACTBlowUp.class);

            startingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startingIntent.putExtra("BUNDLE_EXTRA_KEY_open_activity", "BUNDLE_EXTRA_VALUE_act_start");
            startingIntent.putExtra("BUNDLE_EXTRA_KEY_open_fragment", "BUNDLE_EXTRA_VALUE_fragment_feeds");
            startingIntent.putExtra("BUNDLE_EXTRA_web_link", webLink);


            // ACTHybrid is started first so ACTBlowUp lands above it; finishing this activity
            // afterwards leaves those two, with ACTHybrid beneath.
            startActivity(new Intent(this, ACTHybrid.class));
            startActivity(startingIntent);
            Log.d("ACTDeepLinkManager", "finish() called from here 3");
            this.finish();
        }
    }

    /**
     * Must run on the UI thread, which is why the failure path posts it there. Back and outside
     * touches cannot dismiss it: Retry starts a whole new load thread, and Cancel finishes this
     * activity.
     */
    private void showRetryDialog() {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle("Unable to reach server.");
        alertDialogBuilder.setMessage("Please check your internet connection");
        // set positive button: Yes message
        alertDialogBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                loadAgencyData();
            }
        });
        // set negative button: No message
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Log.d("ACTDeepLinkManager", "finish() called from here 4");
                finish();
            }
        });
        // create alert dialog
        final AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
        Log.d("ACTDeepLinkManager","alertDialogBuilder()");
    }

    // ================================
    // PERMISSIONS CHECKING AND LOADING
    // =============

    public boolean hasCameraPermission() {
        // Only camera is checked. When it is already granted, location is never requested here,
        // and requestLocation reports unavailable unless fine location was granted earlier.
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
        return result == PackageManager.PERMISSION_GRANTED;
    }


    // =========================
    // LOADING AGENCY DATA
    // ===================


    public void loadAgencyData() {
        // Each call starts its own thread, so a retry or a second permission result runs a second,
        // independent request. The success path calls openFeed straight from the callback.
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                // get agency info from API
                EventSender sender = sendRequest(new ApiCallback() {
                    @Override
                    public void onRequestCompleted(int status, StatusResult result, String tag) {

                        if (result.isOk()) {
                            try {
                                AgencyData agencyData = (AgencyData)result.getData();
                                session.setKeys(agencyData);

                                // Only with no AnalyticsManager instance does this branch run. The
                                // SRVAnalytics service gets the agency id and name as extras,
                                // AnalyticsManager is initialised with the same values, and a
                                // location lookup precedes openFeed. With an instance present, the
                                // feed opens without a lookup.
                                if (AnalyticsManager.getInstance() == null) {
                                    Intent analyticsInit = new Intent(ACTDeepLinkManager.this, SRVAnalytics.class);
                                    analyticsInit.putExtra("agencyId", agencyData.getAgencyId());
                                    analyticsInit.putExtra("agencyName", agencyData.getAgencyName());
                                    startService(analyticsInit);
                                    AnalyticsManager.init(getApplication(), agencyData.getAgencyId(), agencyData.getAgencyName());

                                    requestLocation(new DeepLinkLocationCallback() {

                                        // handled stays false in this code, so every
                                        // onLocationFound call opens the feed.
                                        boolean handled = false;
                                        @Override
                                        public void onLocationUnavailable() {
                                            openFeed();
                                        }

                                        @Override
                                        public void onLocationFound(Location location) {
                                            if (location != null) {
                                                session.setLocation(location);
                                                AnalyticsManager.getInstance().updateLocation(location);

                                            }


                                            if (!handled) {
                                                openFeed();
                                            }
                                        }
                                    }, getApplicationContext());
                                } else {
                                    openFeed();
                                }
                            } catch (Exception e) {
                                // Any exception here, from the cast or from starting the
                                // activities, is only printed: no feed opens and no retry dialog
                                // appears.
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                ACTDeepLinkManager.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showRetryDialog();
                                    }
                                });
                            } catch (Exception e) {

                            }
                        }

                    }
                });

                // With a null sender no request is sent and neither callback path runs.
                if (sender != null) {
                    // send the request
                    sender.flush();
                }
            }
        });
        th.start();
    }

    /**
     * Handles activity creation
     * Reads the feed token from the opening link and starts loading
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppDelegate.debugEnabled = true;
        setContentView(R.layout.act_deep_link_manager);

        helper = new AppConstants();
        session = AppDelegate.getInstance().getSettings();

        if (getIntent() != null && getIntent().getData() != null) {
            String crudeLink = getIntent().getData().toString();
            if (crudeLink != null && crudeLink.length() != 0) {
                int len=0;
                try{
                len=crudeLink.split(linkPrefix).length;
                }catch (Exception e)
                {

                }

                // need to check the data here for feed id or url see if we can open or show ui
                try{
                // finish() does not end this method, so each finish() below is followed by a
                // return; nothing further loads for a link that is closed here.
                if (len != 2 || crudeLink.split(linkPrefix)[1].length() == 0) {
                    // link invalid or without a feed token, open in browser
                    openUrl(crudeLink);
                    Log.d("ACTDeepLinkManager", "finish() called from here 1");
                    this.finish();
                    return;
                }
                // The token is everything after the prefix, so "links.example/abc?x=1" yields
                // "abc?x=1".
                feedToken = crudeLink.split(linkPrefix)[1];
                Log.d("ACTDeepLinkManager", "FEED TOKE  :   " + feedToken);
                if(feedToken==null || feedToken.length() == 0){
                    Log.d("ACTDeepLinkManager", "finish() called from here 2");
                    finish();
                    return;
                }
                }catch (Exception e){}
            }
        }

        // get flag the intent was opened from link

        if (feedToken != null && feedToken.length() != 0) {
            Log.d("ACTDeepLinkManager", "was opened form link with token " + feedToken);
            // Only here does openedFromLink become true; without a token the load still runs but
            // openFeed does nothing.
            openedFromLink = true;
        }

        // With camera granted, the load runs 200 ms later through a Handler on the main looper,
        // since onCreate runs there. Otherwise camera and coarse location are requested with code
        // 30, and onRequestPermissionsResult starts the load.
        if (hasCameraPermission()) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    loadAgencyData();

                }
            }, 200);

        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION}, 30);
        }
    }

    @Override
    protected void onDestroy() {
        Log.d("ACTDeepLinkManager","onDestroy()");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Gives this screen the slide-out-to-bottom exit while the incoming screen uses the stay
        // animation.
        overridePendingTransition(R.anim.stay, R.anim.slide_out_to_bottom);

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 30: {
                // A cancelled request yields empty arrays, so the loop never runs, accepted stays
                // true and the load starts as if granted.
                boolean accepted = true;

                // If request is cancelled, the result arrays are empty.
                for (int i = 0; i < grantResults.length; i++) {

                    accepted = accepted && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                }

                // Every result with code 30 starts a load, so a repeated request below brings
                // another load when the user answers it.
                if (accepted) {
                    // Permission was granted
                    loadAgencyData();
                } else {
                    // The agency data loads whichever permission was denied, camera or location.
                    loadAgencyData();

                    List<String> permissionsToAskAgain = new ArrayList<>();
                    for (int i = 0; i < permissions.length; i++) {
                        // grantResults and permissions share indexes. Only the denied ones that the
                        // user has not barred with "don't ask again" are requested again with code
                        // 30, so each denial the user makes brings this handler back once.
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                                && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                            permissionsToAskAgain.add(permissions[i]);
                        }
                    }


                    // request permission again
                    if (!permissionsToAskAgain.isEmpty()) {
                        ActivityCompat.requestPermissions(this, permissionsToAskAgain.toArray(new String[permissionsToAskAgain.size()]), 30);
                    }
                }
                return;
            }
        }


    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.v("ACTDeepLinkManager", "on pause");


    }

    /**
     * Callback for requestLocation; each call of that method invokes exactly one of these two
     * methods.
     */
    private interface DeepLinkLocationCallback {
        void onLocationUnavailable();

        /**
         * @param location coordinates
         */
        void onLocationFound(Location location);
    }

}
