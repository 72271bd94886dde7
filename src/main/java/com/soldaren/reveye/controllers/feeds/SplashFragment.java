/*
 * Runs the app's opening screen: it stores the screen size and the manifest's license key and
 * server URL in the shared app settings, then plays a circular reveal and staggered step
 * animations. On first launch the user must tick the terms checkbox and press Begin. Once camera
 * and fine-location permissions are held, fetchConfig requests agency data on a background thread,
 * stores it in settings, starts analytics and reads a last known location, and
 * checkConnectionAndProceed then hands off to the hosting ACTHybrid. A failed request or sender
 * leads to a reusable retry dialog, while no network, a denied permission or Cancel finishes the
 * activity.
 */
package com.soldaren.reveye.controllers.feeds;

import android.Manifest;
import android.animation.Animator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.Toast;

import com.soldaren.reveye.R;
import com.soldaren.reveye.bindings.SplashBinding;
import com.soldaren.reveye.controllers.AppDelegate;
import com.soldaren.reveye.controllers.activities.ACTHybrid;
import com.soldaren.reveye.utils.AnalyticsManager;
import com.soldaren.reveye.utils.DeviceUtils;
import com.soldaren.reveye.utils.Preferences;
import com.brarefen.api.ApiFactory;
import com.brarefen.a.callbacks.ApiCallback;
import com.brarefen.a.callbacks.EventSender;
import com.brarefen.media.AgencyData;
import com.brarefen.media.StatusResult;

import java.util.List;

public class SplashFragment extends BaseFragment implements View.OnClickListener {

    private final String tag = "ACTSplash";
    /**
     * Shared settings singleton taken in onCreateView; every later method assumes it has been set
     * there.
     */
    private AppDelegate.AppSettings settings;
    /**
     * Built lazily by showRetryDialog and then reused, so repeated failures never stack up
     * dialogs.
     */
    private AlertDialog errorDialog;
    /**
     * Stays null until the first onCreateView and is kept afterwards, so a recreated view reuses
     * the same layout.
     */
    SplashBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        // The layout, settings and view setup run only for the first view of this fragment
        // instance; later calls just return the kept root.
        if (binding == null) {
            binding = DataBindingUtil.inflate(inflater, R.layout.act_splash, null, false);
            settings = AppDelegate.getInstance().getSettings();
            int screenHeight = getResources().getDisplayMetrics().heightPixels;
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            settings.setHeight(screenHeight);
            settings.setWidth(screenWidth);

            try {
                // GET_META_DATA is needed for metaData to be filled in; without it the bundle is
                // null.
                ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                Bundle aBundle = ai.metaData;
                String licenseKey = aBundle.getString("LICENSE_KEY");
                String webServerUrl = aBundle.getString("URL_WEB_SERVER");
                settings.setLicenseKey(licenseKey);
                settings.setWebServerUrl(webServerUrl);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(tag, "Failed to load meta-data, LICENSE_KEY NOT FOUND: " + e.getMessage());
            } catch (NullPointerException e) {
                // An app with no meta-data at all has a null metaData bundle, and that ends up
                // here. The settings then keep whatever key and URL they already held.
                Log.e(tag, "Failed to load meta-data, NullPointer: " + e.getMessage());
            }
            // Only runs with a fresh binding, so the delayed overlay and reveal sequence is not
            // replayed for a reused view.
            initViews();
        }
        return binding.getRoot();
    }

    /**
     * Any exception from the factory is logged and becomes null, which fetchConfig answers with the
     * retry dialog.
     */
    private EventSender sendRequest(ApiCallback apiCallback) {
        EventSender eventSender;
        try {
            eventSender = ApiFactory.create(settings.getApiBaseUrl(), settings.getLicenseKey(), null, apiCallback);
        } catch (Exception e) {
            Log.e(tag, e.toString());
            eventSender = null;
        }
        return eventSender;
    }

    /**
     * Works synchronously from cached fixes only and never waits for a new one. On each path it
     * calls exactly one callback method exactly once.
     */
    private void requestLocation(LocationCallback callback, Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // getting GPS status
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        Location location = null;

        // Either GPS or the network provider being enabled is enough to go on.
        if (!isGPSEnabled && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // no location provider is enabled
            callback.onLocationUnavailable();
        } else {
            // Only fine location is checked, so holding coarse permission alone still counts as
            // unavailable.
            boolean hasFineLocationPermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if (!hasFineLocationPermission) {
                callback.onLocationUnavailable();
            } else {
                // pick the most accurate last known fix among the enabled providers
                List<String> providers = locationManager.getProviders(true);
                for (String provider : providers) {
                    Location currentLocation = locationManager.getLastKnownLocation(provider);
                    // A smaller accuracy value is a tighter radius. For example, a GPS fix at 12 m
                    // beats a network fix at 40 m, so the GPS one is kept.
                    if (currentLocation != null && (location == null || currentLocation.getAccuracy() < location.getAccuracy())) {
                        location = currentLocation;
                    }
                }

                // A fix with latitude or longitude exactly 0 is treated the same as having no fix.
                if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {
                    callback.onLocationFound(location);
                } else {
                    callback.onLocationUnavailable();

                }
            }
        }
    }

    private void initViews(){
        binding.tvTerms.setPaintFlags(binding.tvTerms.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        binding.btnBegin.setOnClickListener(this);
        binding.tvTerms.setOnClickListener(this);
        // These views start hidden so animateViews can fade them in one by one after the reveal.
        binding.layoutTerms.setVisibility(View.INVISIBLE);
        binding.viewStep3.setVisibility(View.INVISIBLE);
        binding.viewStep2.setVisibility(View.INVISIBLE);
        binding.viewStep1.setVisibility(View.INVISIBLE);

        // Created on the thread running initViews, the main thread here, so the delayed work
        // touches views on that thread 200 ms later.
        Handler mainHandler = new Handler();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                binding.splashOverlay.setVisibility(View.GONE);
                // With no stored flag this counts as a first launch. Then only the reveal runs,
                // and the config fetch waits for the Begin button.
                if (Preferences.getBoolean(getContext(), Preferences.KEY_FIRST_LAUNCH,true)) {
                    revealLayout();
                } else {
                    revealLayout();
                    if (((ACTHybrid) activity).hasAllPermissions()) {
                        fetchConfig();
                    } else {
                        String[] perms = {Manifest.permission.CAMERA,
                                Manifest.permission.ACCESS_FINE_LOCATION
                        };
                        // The code 30 is the one onRequestPermissionsResult switches on, which
                        // calls fetchConfig if both permissions are granted.
                        requestPermissions(perms, 30);

                    }
                }
            }
        }, 200);

    }

    /**
     * On Lollipop and later the reveal grows from the layout's bottom-right corner. Older versions
     * show the content at once and go straight to animateViews.
     */
    private void revealLayout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int x = binding.layoutReveal.getRight();
            int y = binding.layoutReveal.getBottom();

            int startRadius = 0;
            // The diagonal is the farthest distance from a corner, so the circle ends up covering
            // the whole layout. For example, 1080×1920 gives a radius of about 2202.
            int endRadius = (int) Math.hypot(binding.layoutReveal.getWidth(), binding.layoutReveal.getHeight());

            try {
                Animator anim = ViewAnimationUtils.createCircularReveal(binding.layoutReveal, x, y, startRadius, endRadius);
                anim.setDuration(700);
                // The content is made visible just before the reveal starts, so the circle
                // uncovers it instead of popping it in afterwards.
                binding.layoutContent.setVisibility(View.VISIBLE);

                anim.start();
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The step animations are chained to the end of the reveal, so they only
                        // begin once the layout is fully shown.
                        animateViews();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }

                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            binding.layoutContent.setVisibility(View.VISIBLE);
            animateViews();
        }


    }

    /**
     * Schedules the fade-ins relative to the call: step 1 at once, step 2 at 700 ms, step 3 at
     * 1400 ms, and the terms panel at 2300 ms.
     */
    private void animateViews() {
        // Read again here instead of passed in. After Begin has stored false, the terms panel is
        // no longer faded in.
        boolean shouldShowTerms = Preferences.getBoolean(getContext(), Preferences.KEY_FIRST_LAUNCH,true);
        binding.layoutBottom.setVisibility(View.VISIBLE);
            DeviceUtils.slideFadeIn(binding.viewStep1);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    DeviceUtils.slideFadeIn(binding.viewStep2);
                }
            }, 700);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    DeviceUtils.slideFadeIn(binding.viewStep3);
                }
            }, 1400);
            if (shouldShowTerms){
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        DeviceUtils.slideFadeIn(binding.layoutTerms);
                    }
                }, 2300);
            }
    }

    /**
     * Connectivity is checked only at this point, after config and location. Without a network the
     * user sees a toast and the activity finishes instead of starting init.
     */
    private void checkConnectionAndProceed() {
        settings.reset();
        if (DeviceUtils.isNetworkConnected(getContext())) {
            ((ACTHybrid) activity).scheduleInit();
        } else {
            Toast.makeText(getContext(), getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
            activity.finish();
        }
    }

    /**
     * The request is created and flushed on a new thread, off the UI thread. The callback then
     * posts anything touching views, dialogs or analytics back through runOnUiThread.
     */
    private void fetchConfig() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                EventSender eventSender = sendRequest(new ApiCallback() {
                    @Override
                    public void onRequestCompleted(int status, final StatusResult result, String error) {
                        if (result.isOk()) {
                            try {
                                // An exception while casting or storing the agency data is only
                                // printed. In that case neither the location lookup nor the retry
                                // dialog follows.
                                final AgencyData agency = (AgencyData) result.getData();
                                settings.setKeys(agency);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Analytics is set up here, before requestLocation,
                                        // because its found branch calls
                                        // AnalyticsManager.getInstance().updateLocation.
                                        AnalyticsManager.init(activity.getApplication(), agency.getAgencyId(), agency.getAgencyName());
                                        requestLocation(new LocationCallback() {
                                            boolean done = false;
                                            @Override
                                            public void onLocationUnavailable() {
                                                // Missing a location does not block start-up; the
                                                // flow goes on just as with a fix, only without
                                                // storing one.
                                                checkConnectionAndProceed();
                                            }

                                            @Override
                                            public void onLocationFound(Location location) {
                                                // requestLocation only reports found with a non-null
                                                // fix, so this guard never skips storing one coming
                                                // from there.
                                                if (location != null) {
                                                    settings.setLocation(location);
                                                    AnalyticsManager.getInstance().updateLocation(location);
                                                }
                                                if (!done) {
                                                    checkConnectionAndProceed();
                                                }
                                            }
                                        }, getContext());
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showRetryDialog();
                                }
                            });
                        }

                    }
                });
                // A null sender means creation failed; the retry dialog is shown, as for a
                // failed request.
                if (eventSender != null) {
                    // flush is only called on a sender that was created; a null sender takes the
                    // retry path below instead.
                    eventSender.flush();
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showRetryDialog();
                        }
                    });
                }


            }
        });
        thread.start();
    }


    /**
     * Called on the UI thread from both failure paths. Retry runs the whole fetchConfig flow
     * again, and Cancel finishes the activity.
     */
    private void showRetryDialog() {
        if (errorDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            // The dialog can be closed neither by Back nor by an outside touch, so the user has to
            // choose Retry or Cancel.
            builder.setCancelable(false);
            builder.setTitle("Unable to reach server.");
            builder.setMessage("Please check your internet connection");
            builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    fetchConfig();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    activity.finish();
                }
            });
            errorDialog = builder.show();
            errorDialog.setCanceledOnTouchOutside(false);
        }
        // If a second failure arrives while the dialog is already up, this check keeps it from
        // being shown twice.
        if (!errorDialog.isShowing()) {
            errorDialog.show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBegin:
                // Begin only proceeds with the checkbox ticked; otherwise a dialog asks the user
                // to accept the terms and nothing is stored.
                if (binding.cbTerms.isChecked()) {
                    // Storing false makes later launches skip the terms and go straight to the
                    // permission check after the reveal.
                    Preferences.putBoolean(getContext(), Preferences.KEY_FIRST_LAUNCH,false);
                    if (((ACTHybrid) activity).hasAllPermissions()) {
                        fetchConfig();
                    } else {
                        String[] perms = {Manifest.permission.CAMERA,
                                Manifest.permission.ACCESS_FINE_LOCATION
                        };
                        requestPermissions(perms, 30);
                    }
                } else {
                    android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(getContext());
                    dialog
                            .setMessage(getString(R.string.agree_terms_and_condition))
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    dialog.setTitle(R.string.terms_and_conditions);
                    android.support.v7.app.AlertDialog alertDialog = dialog.create();
                    alertDialog.show();
                }
                break;
            case R.id.tvTerms: {
                // Opens the licence page in whatever app handles ACTION_VIEW for the URI.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://vendor.example/eula/"));
                startActivity(intent);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Looks up the current permission state instead of reading grantResults. Request codes other
     * than 30 are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 30:
                boolean cameraGranted = (ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
                boolean locationGranted = (ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
                if (cameraGranted && locationGranted) {
                    // The terms panel fades out over 500 ms while the config request starts.
                    binding.layoutTerms.animate().alpha(0.0f).setDuration(500);
                    fetchConfig();
                } else if (!cameraGranted) {
                    Toast.makeText(getContext(), "Please permit camera access for our application to move ahead.", Toast.LENGTH_LONG).show();
                    this.getActivity().finish();
                } else if (!locationGranted) {
                    Toast.makeText(getContext(), "Please permit location access for our application to move ahead.", Toast.LENGTH_LONG).show();
                    this.getActivity().finish();
                }
        }
    }
    /**
     * Connects requestLocation to fetchConfig; on each call exactly one of the two methods is
     * called, exactly once.
     */
    private interface LocationCallback {
        void onLocationUnavailable();

        void onLocationFound(Location location);
    }

}
