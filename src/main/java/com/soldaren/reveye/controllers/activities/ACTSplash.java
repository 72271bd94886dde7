/*
 * Runs the launch screen. After a two-second overlay it either plays a terms walkthrough animation
 * or goes straight to permission checks. It then fetches the agency configuration from the API,
 * stores it and the device's last known coarse location in the shared app settings, and starts the
 * hybrid screen. Control moves from onCreate to initViews, then to revealLogo, animateViews and a
 * tap on Begin, or to a permission request, then to loadConfig on a worker thread, detectLocation
 * on the UI thread and openNextScreen. loadConfig needs the license key that onCreate reads from
 * the manifest meta-data, and a failed request loops through a retry dialog that calls loadConfig
 * again.
 */
package com.soldaren.reveye.controllers.activities;

import android.Manifest;
import android.animation.Animator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.graphics.Paint;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.Toast;

import com.soldaren.reveye.R;
import com.soldaren.reveye.bindings.SplashBinding;
import com.soldaren.reveye.controllers.AppDelegate;
import com.soldaren.reveye.utils.AnalyticsManager;
import com.soldaren.reveye.utils.DeviceUtils;
import com.soldaren.reveye.utils.Preferences;
import com.brarefen.api.ApiFactory;
import com.brarefen.a.callbacks.ApiCallback;
import com.brarefen.a.callbacks.EventSender;
import com.brarefen.media.AgencyData;
import com.brarefen.media.StatusResult;

public class ACTSplash extends BaseActivity implements View.OnClickListener  {
/**
 * Set in onCreate; every view access in this class goes through it, so no view work may run before
 * setContentView.
 */
SplashBinding binding;
private final String tag = "ACTSplash";
/**
 * Shared settings object from AppDelegate: onCreate writes screen size and license key, loadConfig
 * writes agency keys and location, and openNextScreen resets it after reading the first-install
 * flag.
 */
private AppDelegate.AppSettings settings;
/**
 * Built on the first failure and kept, so later failures re-show the same dialog rather than
 * stacking new ones.
 */
private AlertDialog retryDialog;


/**
 * Builds an API sender from the configured base URL and license key. If creation throws, it logs
 * the error and returns null, which loadConfig answers with the retry dialog.
 */
private EventSender sendRequest(ApiCallback callback){
    EventSender sender = null;
    try {
        sender = ApiFactory.create(settings.getApiBaseUrl(), settings.getLicenseKey(), null, callback);
    } catch (Exception e) {
        Log.e(tag,e.toString());
    }
    return sender;
}

/**
 * Ends in onNoLocation when neither the GPS nor the network provider is enabled, when coarse
 * location permission is missing, or when the last known fix is absent or sits at 0.0; otherwise
 * it ends in onLocation with the cached fix. No fresh fix is requested, so the result is only as
 * recent as the provider's cache.
 */
private void detectLocation(LocationCallback callback, Context context){
    LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    boolean gps_enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);

    if (!gps_enabled && !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
        // no location provider is enabled
        callback.onNoLocation();
        return;
    }
    int coarse_permission_granted = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    if(coarse_permission_granted != PackageManager.PERMISSION_GRANTED){
        // permission not granted
        callback.onNoLocation();
        return;
    }

    Criteria criteria = new Criteria();
    criteria.setAccuracy(Criteria.ACCURACY_COARSE);
    // enabledOnly is true, so the choice is made only among enabled providers that meet coarse
    // accuracy.
    String provider = manager.getBestProvider(criteria, true);
    Location location = manager.getLastKnownLocation(provider);
    // A value of exactly 0.0 on either axis counts as no fix, so latitude 0.0 with any longitude
    // goes to onNoLocation.
    if(location!= null && location.getLatitude() != 0.0 && location.getLongitude() != 0.0) {
        callback.onLocation(location);
    }else{
        callback.onNoLocation();
    }

}

/**
 * The steps and the terms row are hidden here so that animateViews can fade them in later; after
 * 2000 ms the overlay is removed and the next step is chosen.
 */
private void initViews(){
    binding.tvTerms.setPaintFlags(binding.tvTerms.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    binding.btnBegin.setOnClickListener(this);
    binding.tvTerms.setOnClickListener(this);
    binding.layoutTerms.setVisibility(View.INVISIBLE);
    binding.viewStep3.setVisibility(View.INVISIBLE);
    binding.viewStep2.setVisibility(View.INVISIBLE);
    binding.viewStep1.setVisibility(View.INVISIBLE);

    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            binding.splashOverlay.setVisibility(View.GONE);
            // KEY_SHOW_TERMS defaults to true, so a first launch plays the walkthrough; it becomes
            // false only when the user ticks the box and taps Begin.
            if (Preferences.getBoolean(ACTSplash.this, Preferences.KEY_SHOW_TERMS, true))
                revealLogo();
            else if (hasPermissions()) {
                loadConfig();
            } else {
                String[] mPermission = new String[]{
                        Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION
                };
                ActivityCompat.requestPermissions(ACTSplash.this, mPermission, 30);
            }
        }
    },2000);
}

/**
 * On Lollipop and later, layoutReveal grows in a circle from its bottom-right corner over 700 ms.
 * The end radius is the view's diagonal, so it covers the view from a corner: for example, a 1080
 * by 1920 view gives about 2202 px. Older versions show the content at once.
 */
private void revealLogo(){
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        int cx = binding.layoutReveal.getRight();
        int cy = binding.layoutReveal.getBottom();
        int finalRadius = (int) Math.hypot(binding.layoutReveal.getWidth(),
                binding.layoutReveal.getHeight());
        Animator anim = ViewAnimationUtils.createCircularReveal(binding.layoutReveal,
                cx, cy, 0, finalRadius);
        anim.setDuration(700);
        binding.layoutContent.setVisibility(View.VISIBLE);
        anim.start();
        // The listener is added after start, and animateViews still runs because onAnimationEnd
        // only fires once the 700 ms run is over.
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animateViews();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }
    else{
        binding.layoutContent.setVisibility(View.VISIBLE);
        animateViews();
    }
}

/**
 * Delays count from this call: step one at 700 ms, step two at 1200 ms, step three at 1900 ms, and
 * the terms row, with its checkbox, last at 2600 ms.
 */
private void animateViews(){
    binding.layoutBottom.setVisibility(View.VISIBLE);
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            DeviceUtils.slideFadeIn(binding.viewStep1);
        }
    },700);
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            DeviceUtils.slideFadeIn(binding.viewStep2);
        }
    },1200);
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            DeviceUtils.slideFadeIn(binding.viewStep3);
        }
    },1900);
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            DeviceUtils.slideFadeIn(binding.layoutTerms);
        }
    },2600);
}


/**
 * The first-install flag is read before settings.reset(). Once first install is complete, it waits
 * 1000 ms, opens ACTHybrid only if the network is connected and shows a toast otherwise, and
 * finishes the splash in both cases. On the first run it opens ACTHybrid at once with no network
 * check.
 */
private void openNextScreen(){
    boolean isFirstInstallComplete = Preferences.isFlagSet(getBaseContext(), settings.firstInstallPrefKey);
    settings.reset();
    if(isFirstInstallComplete){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(DeviceUtils.isNetworkConnected(ACTSplash.this)){
                    startActivity(new Intent(ACTSplash.this,ACTHybrid.class));
                } else {
                    Toast.makeText(getBaseContext(), getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                }
                finish();
            }
        },1000);
    } else {
        startActivity(new Intent(this,ACTHybrid.class));
        finish();
    }
}

/**
 * Stops at the first of camera, external storage read, external storage write and phone state that
 * is not granted, and returns true only when all four are granted.
 */
private boolean hasPermissions() {
    int res = 0;
    String[] permissions = new String[]{
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE
    };
    for (String perms : permissions) {
        res = android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(), perms);
        if (!(res == PackageManager.PERMISSION_GRANTED))
        {
            return false;
        }
    }
    return true;
}

/**
 * The request runs on a background thread, and every UI follow-up goes back through runOnUiThread.
 * If no sender can be made, the retry dialog is shown, as for a failed request.
 */
private void loadConfig(){
    new Thread(new Runnable() {
        @Override
        public void run() {
            EventSender sender = sendRequest(new ApiCallback() {
                @Override
                public void onRequestCompleted(int requestId, StatusResult status, String message) {
                    // On success the agency data is cast from the status and stored in settings on
                    // this worker thread; analytics setup and location detection then run on the
                    // UI thread.
                    if(status.isOk()){
                        try {
                            final AgencyData agency = (AgencyData) status.getData();
                            settings.setKeys(agency);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AnalyticsManager.init(getApplication(), agency.getAgencyId(), agency.getAgencyName());
                                    // Whichever callback detectLocation calls, openNextScreen
                                    // follows, so the screen moves on with or without a location.
                                    detectLocation(new LocationCallback() {
                                        boolean handled = false;
                                        @Override
                                        public void onNoLocation() {
                                            openNextScreen();
                                        }
                                        @Override
                                        public void onLocation(Location l) {
                                            if(l != null) {
                                                settings.setLocation(l);
                                                AnalyticsManager.getInstance().updateLocation(l);
                                            }
                                            if(!handled)
                                                openNextScreen();
                                        }
                                    }, getBaseContext());
                                }
                            });
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showRetryDialog();
                            }
                        });
                    }
                }
            });
            if (sender != null) sender.flush();
            else runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showRetryDialog();
                }
            });
        }
    }).start();
}

/**
 * The dialog cannot be cancelled or dismissed by an outside touch, so the user must pick Retry,
 * which runs loadConfig again, or Cancel, which finishes the activity.
 */
private void showRetryDialog() {
    if (retryDialog == null) {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setCancelable(false);
        b.setTitle("Unable to reach server.");
        b.setMessage("Please check your internet connection");

        b.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadConfig();
                    }
                }
        );
        b.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }
        );
        // show() both creates and displays the dialog, so the isShowing check below matters only
        // when the dialog is reused after it was dismissed.
        retryDialog = b.show();
        retryDialog.setCanceledOnTouchOutside(false);
    }
    if (!retryDialog.isShowing())
        retryDialog.show();
}

    /**
     * Begin goes ahead only with the terms box ticked: it records that the terms need not be shown
     * again, then loads config or requests camera and fine location as initViews does. Without the
     * tick it shows a reminder dialog with only an OK button.
     */
    @Override
    public void onClick(View v) {
       switch (v.getId()){
           case R.id.btnBegin:
               if(binding.cbTerms.isChecked()){
                   Preferences.putBoolean(this,Preferences.KEY_SHOW_TERMS,false);
                   if (hasPermissions()) {
                       loadConfig();
                   } else {
                       String[] mPermission = new String[]{
                               Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION
                       };
                       ActivityCompat.requestPermissions(this, mPermission, 30);
                   }
               } else {
                   android.support.v7.app.AlertDialog.Builder ad = new android.support.v7.app.AlertDialog.Builder(this);
                   ad.setMessage(getString(R.string.agree_terms_and_condition)).setTitle(R.string.terms_and_conditions)
                           .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int which) {
                           dialog.dismiss();
                       }
                   });
                   android.support.v7.app.AlertDialog alert = ad.create();
                   alert.show();
               }
               break;
           case R.id.tvTerms:
               // ACTION_VIEW hands the terms page to whatever app handles the link.
               Intent i = new Intent(Intent.ACTION_VIEW);
               i.setData(Uri.parse("http://terms.example/eula/"));
               startActivity(i);
               break;
       }
    }

/**
 * The screen size in pixels and the LICENSE_KEY manifest meta-data go into settings before
 * initViews, because loadConfig later builds its sender from that key.
 */
@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    binding = DataBindingUtil.setContentView(this, R.layout.act_splash);
    settings = AppDelegate.getInstance().getSettings();
    int height = getResources().getDisplayMetrics().heightPixels;
    int width = getResources().getDisplayMetrics().widthPixels;
    settings.setHeight(height);
    settings.setWidth(width);

    try {
        ApplicationInfo ai = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
        Bundle bundle = ai.metaData;
        // If the app has no meta-data bundle, this call throws and lands in the
        // NullPointerException branch; both failure branches only log, leaving the stored key
        // unchanged.
        String mode = bundle.getString("LICENSE_KEY");
        settings.setLicenseKey(mode);
    } catch (PackageManager.NameNotFoundException e) {
        Log.e(tag, "Failed to load meta-data, LICENSE_KEY NOT FOUND: " + e.getMessage());
    } catch (NullPointerException e) {
        Log.e(tag, "Failed to load meta-data, NullPointer: " + e.getMessage());
    }
    initViews();
}

    /**
     * For request 30 only the camera grant decides. With it, the config loads even if location was
     * denied, since detectLocation then reports no location. Without it, a toast is shown and the
     * activity finishes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 30:
                int cameraPermission = android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
                if (cameraPermission == PackageManager.PERMISSION_GRANTED) {
                    loadConfig();
                } else {
                    Toast.makeText(this, "Please permit camera access for our application to move ahead.", Toast.LENGTH_LONG).show();
                    finish();
                }
                break;

        }
    }


/**
 * Contract for detectLocation's two outcomes: no usable fix, or a cached fix.
 */
private interface  LocationCallback { void onNoLocation(); void onLocation(Location l); }
}
