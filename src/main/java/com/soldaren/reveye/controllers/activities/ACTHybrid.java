/*
 * Runs the main two-page screen: page 0 holds an InteractivePrintFragment, and time on page 1 is
 * reported to analytics under catalogueEvent. A fresh onCreate shows the splash fragment and wires
 * the buttons and page listener. The pager adapter appears only after scheduleInit sets pagerReady
 * and initViews runs again 1.5 s later. Page changes pause or resume the page-0 fragment and start
 * or report the page-1 timer. The ControlCallback methods fade the splash and hide controls during
 * playback. Each onResume registers a location listener that the next onPause removes.
 */
package com.soldaren.reveye.controllers.activities;

import android.Manifest;
import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.soldaren.reveye.R;
import com.soldaren.reveye.bindings.ActMainBinding;
import com.soldaren.reveye.bindings.BottomDialogMoreOptionsBinding;
import com.soldaren.reveye.controllers.AppDelegate;
import com.soldaren.reveye.controllers.adapters.ContentPagerAdapter;
import com.soldaren.reveye.controllers.callbacks.ControlCallback;
import com.soldaren.reveye.controllers.feeds.InteractivePrintFragment;
import com.soldaren.reveye.controllers.feeds.SplashFragment;
import com.soldaren.reveye.utils.AnalyticsManager;
import com.soldaren.reveye.utils.DeviceUtils;
import com.soldaren.reveye.utils.ImageLoader;
import com.vuforia.CameraDevice;

public class ACTHybrid extends BaseActivity implements View.OnClickListener,ControlCallback{
    ActMainBinding binding;
    /**
     * True from onResume until onDestroy; onPause leaves it set. Being static, it is shared by
     * every instance.
     */
    public static boolean resumed;



    /**
     * Event name passed to trackScreenViewed for the time spent on page 1.
     */
    public static String catalogueEvent="evtprop_value_catalogue";
    /**
     * Immersive sticky flags, reapplied in onWindowFocusChanged each time the window regains
     * focus.
     */
    public static int getFullscreenUiFlags() {
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }
    /**
     * Read in initViews and null while AnalyticsManager has no instance, so each use checks it.
     */
    AnalyticsManager analytics;
    ContentPagerAdapter pagerAdapter;
    private boolean flashOn = false;
    /**
     * Stays false until scheduleInit, and pagerAdapter is null until initViews runs with it set.
     * The page listener, showMoreOptions and the onResume poll all call pagerAdapter.getItem(0).
     */
    private boolean pagerReady;
    /**
     * Set by onPlay and cleared by onPausePlayback; returning to page 0 while it is set hides the
     * top bar.
     */
    private boolean menuHidden;

    /**
     * Start of the current page-1 visit in milliseconds, set on selecting page 1 and on resuming
     * there.
     */
    private long viewStartTime=0;

    /**
     * Number of 50 ms polls run since the last onResume, capped at 40; onPause resets it.
     */
    private int pollCount;

    /**
     * The location listener that the last onResume registered; onPause removes it.
     */
    private LocationListener locationListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null state means a fresh start. requestWindowFeature has to come before the content
        // view is set, which is why it precedes the data binding call.
        if (savedInstanceState == null)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            binding = DataBindingUtil.setContentView(this, R.layout.act_main_holder);
            // Pops every back-stack entry before the splash fragment is put in place.
            getSupportFragmentManager().popBackStack(null, android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
            replaceFragment(new SplashFragment());
            initViews();
            setupPageListener();
        }
        else
        {
            // restart the activity instead of restoring the saved state
            finish();
            // On recreation the activity finishes and relaunches with its own intent, with no
            // transition animation either way. Nothing is restored from the saved state, and
            // binding stays null in this instance.
            overridePendingTransition(0,0);
            startActivity(getIntent());
            overridePendingTransition(0,0);
        }

    }


    private void setupPageListener() {
        binding.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                Log.e("OFFSET", "" + i1);


            }

            @Override
            public void onPageSelected(int position) {
                // showTab runs for every selection; any page other than 1 takes the else branch
                // below.
                showTab(position);

                if(position==1){



                  // Page 1 is now showing: the timer starts, and the page-0 fragment stops its
                  // toast, video, loading and analytics.
                  viewStartTime =  System.currentTimeMillis();

                    ((InteractivePrintFragment) pagerAdapter.getItem(0)).setArToastEnabled(false);

                    ((InteractivePrintFragment) pagerAdapter.getItem(0)).setVideoPlaying(false);
                    ((InteractivePrintFragment) pagerAdapter.getItem(0)).setLoadingPaused(true);

                    ((InteractivePrintFragment) pagerAdapter.getItem(0)).setAnalyticsEnabled(false);
                    binding.topBar.setVisibility(View.VISIBLE);

                }else{

                    // Elapsed seconds, truncated: a visit from 10,000 ms to 12,900 ms gives 2.9f,
                    // cast to 2. Visits under one second give 0 and are not reported.
                    long totalTime = (long) ((System.currentTimeMillis() - viewStartTime )/1000.f);
                    if (totalTime > 0)
                    {
                        try
                        {
                            Log.d("Total time spent", "" + totalTime);
                            if(analytics!=null){
                                analytics.trackScreenViewed(catalogueEvent,totalTime,null,null);

                            }
                            // track session
                        }
                        catch (Exception e){

                        }
                    }

                    ((InteractivePrintFragment) pagerAdapter.getItem(0)).setArToastEnabled(true);
                    ((InteractivePrintFragment) pagerAdapter.getItem(0)).setVideoPlaying(true);
                    ((InteractivePrintFragment) pagerAdapter.getItem(0)).setLoadingPaused(false);

                    ((InteractivePrintFragment) pagerAdapter.getItem(0)).setAnalyticsEnabled(true);
                        // The top bar stays hidden on page 0 while playback holds the menu hidden.
                        if (menuHidden) {
                        binding.topBar.setVisibility(View.GONE);
                    }
                }



            }

            @Override
            public void onPageScrollStateChanged(int i) {

                // Any scroll state change stops the shake that onClose starts on the catalogues
                // button.
                binding.cataloguesButton.clearAnimation();


            }
        });

    }

    private void initViews() {
        // Runs from onCreate and again from scheduleInit, when pagerReady lets it create the
        // adapter.
        analytics = AnalyticsManager.getInstance();

        binding.tabIndicator1.setVisibility(View.INVISIBLE);
        binding.tabIndicator2.setVisibility(View.INVISIBLE);
        binding.tabIndicator4.setVisibility(View.INVISIBLE);
        binding.tabIndicator3.setVisibility(View.INVISIBLE);

        ImageLoader.loadResourceImage(this, R.drawable.tutorial, binding.tutorialImage);

        if (pagerReady)
        {
            pagerAdapter = new ContentPagerAdapter(getSupportFragmentManager(), this);
            binding.pager.setAdapter(pagerAdapter);


        }
        showTab(binding.pager.getCurrentItem());
        binding.cameraButton.setOnClickListener(this);
        binding.cataloguesButton.setOnClickListener(this);
        binding.moreButton.setOnClickListener(this);
        binding.topBar.setOnClickListener(this);
        binding.flashButton.setOnClickListener(this);

    }

    private void showTab(int page)
    {
        // Page 1 turns the torch off, and flashOn and the icon change only when CameraDevice
        // reports success. Page 0 shows the flash button. Any other page returns before the
        // orientation lock.
        switch (page)
        {
            case 1:
                binding.cameraButton.setVisibility(View.VISIBLE);
                binding.cataloguesButton.setVisibility(View.INVISIBLE);

                binding.tabIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_catalogue_big));
                binding.flashButton.setVisibility(View.INVISIBLE);
                if (CameraDevice.getInstance().setFlashTorchMode(false)) {

                binding.flashButton.setImageResource(R.drawable.ic_flash_turn_off);
                flashOn = false;}
                break;
            case 0:
                binding.cameraButton.setVisibility(View.INVISIBLE);
                binding.cataloguesButton.setVisibility(View.VISIBLE);
                binding.tabIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_camera_big));
                binding.flashButton.setVisibility(View.VISIBLE);
                break;
            default:
                return;
        }


            // NOSENSOR makes the orientation ignore the sensor on both pages.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);



    }

    /**
     * The page-0 toast is off while the sheet is open, and dismissal turns it back on only when
     * page 0 is showing. Each option starts its screen and then dismisses, which runs that
     * listener.
     */
    public void showMoreOptions()
    {
        ((InteractivePrintFragment) pagerAdapter.getItem(0)).setArToastEnabled(false);

        // Inflated with no parent; its root becomes the sheet's content.
        final BottomDialogMoreOptionsBinding dialogBinding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.bottom_dialog_more_options, null, false);
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(dialogBinding.getRoot());
        // The sheet's window gets the fullscreen flag too, matching the activity window.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.show();
        dialogBinding.aboutOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ACTHybrid.this, ACTAbout.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        dialogBinding.termsOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ACTHybrid.this, ACTTermsAndPrivacy.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        dialogBinding.supportOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ACTHybrid.this, ACTSupport.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        dialogBinding.shareOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares the app's store link as plain text through ACTION_SEND.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.soldaren.reveye");
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

                if (binding.pager.getCurrentItem() == 0) {

                    ((InteractivePrintFragment) pagerAdapter.getItem(0)).setArToastEnabled(true);

                }
            }
        });
    }

    @Override
    public void onClick(View p) {


        // llHeader is consumed with no action. ivCamera and ivCatalogues switch pages, which then
        // runs onPageSelected.
        switch (p.getId()) {
            case R.id.llHeader:
                break;
            case R.id.ivCamera:
                binding.pager.setCurrentItem(0);

                break;
            case R.id.ivCatalogues:
                binding.pager.setCurrentItem(1);
                break;
            case R.id.ivFlash:

                // Without flash hardware, the button is dimmed to half opacity and the torch is
                // left alone. Otherwise flashOn flips only when CameraDevice reports success, so
                // it follows the torch state.
                if (!this.getBaseContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                    binding.flashButton.setAlpha(.5f);
                } else {
                    if (!flashOn) {
                        if (CameraDevice.getInstance().setFlashTorchMode(true)) {
                            binding.flashButton.setImageResource(R.drawable.ic_flash_turn_on);
                            flashOn = true;
                        }
                    } else {
                        if (CameraDevice.getInstance().setFlashTorchMode(false)) {
                            binding.flashButton.setImageResource(R.drawable.ic_flash_turn_off);
                            flashOn = false;
                        }
                    }
                }
                break;
            case R.id.ivMore:

                showMoreOptions();
                break;

        }
    }


    /**
     * pagerReady is set before the post so the delayed initViews builds the adapter; the pager has
     * no adapter during those 1500 ms.
     */
    public void scheduleInit() {
        pagerReady = true;
        // set up the pager after a short delay
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run() {
                initViews();
            }
        }, 1500);
    }

    /**
     * True only when camera, read and write storage, and phone state are all granted.
     */
    public boolean hasAllPermissions() {
        // check for all needed permissions - camera/storage/phone
        int cameraPermissionCheck = ContextCompat.checkSelfPermission( getApplicationContext(),Manifest.permission.CAMERA);
        int readStoragePermissionCheck = ContextCompat.checkSelfPermission( getApplicationContext(),Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeStoragePermissionCheck = ContextCompat.checkSelfPermission( getApplicationContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int phoneStatePermissionCheck = ContextCompat.checkSelfPermission( getApplicationContext(),Manifest.permission.READ_PHONE_STATE);
        return  cameraPermissionCheck == PackageManager.PERMISSION_GRANTED
                && readStoragePermissionCheck == PackageManager.PERMISSION_GRANTED
                &&  writeStoragePermissionCheck == PackageManager.PERMISSION_GRANTED
                && phoneStatePermissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

    }


    /**
     * Fades out the splash views, then removes the splash
     */
    @Override
    public void onShowControls() {

        // The foreground fades in 500 ms and the background in 1000 ms. popBackStack (the splash) follows the
        // foreground end, while the background is still fading. A cancelled fade never calls it.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        binding.splashBackground.animate().alpha(0).setDuration(1000);
        binding.splashForeground.animate().alpha(0).setDuration(500).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator p1) {
            }

            @Override
            public void onAnimationEnd(Animator p1) {

                popBackStack();
            }

            @Override
            public void onAnimationCancel(Animator p1) {
            }

            @Override
            public void onAnimationRepeat(Animator p1) {
            }


        });
    }


    @Override
    public void onHideControls() {
        // While the overlay fades in over 700 ms, three buttons lose their listeners and swiping
        // is off, keeping the user on the current page. onClose restores all of these.
        binding.moreButton.setOnClickListener(null);
        binding.cataloguesButton.setOnClickListener(null);
        binding.cameraButton.setOnClickListener(null);
        binding.pager.setSwipeEnabled(false);
        binding.controlsOverlay.animate().alpha(1).setDuration(700);

    }

    @Override
    public void onPlay() {

        // The UI change is posted with runOnUiThread. menuHidden is recorded even on page 1, so a
        // later return to page 0 hides the bar.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {


                menuHidden = true;

                if (binding.pager.getCurrentItem() == 0)
                {
                    binding.topBar.setVisibility(View.INVISIBLE);
                }

            }
        });



    }

    @Override
    public void onPausePlayback() {

        // The flag is cleared at once, while the bar is shown through the UI thread.
        menuHidden = false;


        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                binding.topBar.setVisibility(View.VISIBLE);
            }
        });


    }

    @Override
    public void onClose() {

        // Undoes onHideControls and fades the overlay out over 500 ms. 1000 ms later it shakes the
        // catalogues button unless page 1 is showing.
        binding.moreButton.setOnClickListener(this);
        binding.cataloguesButton.setOnClickListener(this);
        binding.cameraButton.setOnClickListener(this);
        binding.pager.setSwipeEnabled(true);
        binding.controlsOverlay.animate().alpha(0).setDuration(500);

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                if (binding.pager.getCurrentItem() != 1) {
                    Animation animShake = AnimationUtils.loadAnimation(ACTHybrid.this, R.anim.shake);
                    binding.cataloguesButton.startAnimation(animShake);
                }
            }
        }, 1000);

    }


    @Override
    protected void onPause()
    {

        super.onPause();

        // Resetting lets the next onResume poll the full 40 times.
        pollCount = 0;
        // The listener this resume registered is removed; the next onResume registers a new one.
        if (locationListener != null) {
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
            locationListener = null;
        }
        // Reports page-1 time up to this pause; onResume restarts the timer when still on page 1,
        // so each visible stretch is reported on its own. Unlike onPageSelected, a total of 0 is
        // reported too, and a pause 45,300 ms into a visit reports 45.
        if(binding.pager.getCurrentItem() == 1){

           long totalTime = (long) ((System.currentTimeMillis() - viewStartTime )/1000.f);

                Log.d("Total time spent", "" + totalTime);
            try
            {
                if(analytics!=null){
                analytics.trackScreenViewed(catalogueEvent,totalTime,null,null);}
                // track session
            }
            catch (Exception e){

            }
        }

    }

    @Override
    public void onResume()
    {
        super.onResume();

                 // Audio is muted on resume and unmuted 500 ms later.
                 DeviceUtils.muteAudio(ACTHybrid.this);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    DeviceUtils.unmuteAudio(ACTHybrid.this);
                }
            }, 500);



                // While page 1 shows, the page-0 fragment is told to stop video every 50 ms, at
                // most 40 times (2000 ms). Polling stops early once another page shows.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (binding.pager.getCurrentItem() == 1 && pollCount < 40) {

                            ((InteractivePrintFragment) pagerAdapter.getItem(0)).setVideoPlaying(false);

                            pollCount++;

                            // Reposts this same runnable for the next poll.
                            new Handler().postDelayed(this, 50);


                        }

                    }
                }, 50);



        resumed = true;
        if (binding != null)
        {
             // Resume resets the flash icon and flashOn to off without calling the torch.
             if (binding.flashButton != null) {
            binding.flashButton.setImageResource(R.drawable.ic_flash_turn_off);
            flashOn = false;}
            // Restarts the page-1 timer whose time onPause reported.
            if(binding.pager.getCurrentItem() == 1){

                viewStartTime =  System.currentTimeMillis();
            }


            // Registers a new location listener on every resume; onPause removes it.
            requestCoarseLocation(new HybridLocationCallback() {


                @Override
                public void onLocationUnavailable() {
                    Log.e("ACTHybrid", "Location failed");
                }

                @Override
                public void onLocationFound(Location location) {
                    if (location != null) {
                        // Each usable fix goes to the shared settings and, when an instance
                        // exists, to analytics.
                        AppDelegate.getInstance().getSettings().setLocation(location);

                        if(analytics!=null){
                            analytics.updateLocation(location);
                        }
                    }
                }
            },getBaseContext());
        }

    }




    @Override
    protected void onDestroy() {

        super.onDestroy();
        // resumed is cleared only here.
        resumed = false;

    }

    /**
     * Called when the activity is re-used;
     * returns to the first page when opened from a deep link
     *
     * @param intent the intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only an extra "from" equal to "deep_link", ignoring case, with binding set, returns the
        // pager to page 0.
        if (intent.getExtras() != null &&
                intent.getExtras().containsKey("from") &&
                intent.getStringExtra("from").equalsIgnoreCase("deep_link") && binding != null)
        {
            //reset the position
            binding.pager.setCurrentItem(0);
        }


    }

    /**
     * Unlike the last-known lookup in ACTDeepLinkManager, this asks for live updates from the best
     * enabled provider matching coarse accuracy. With no provider on or no coarse permission, it
     * makes one unavailable call and registers no listener.
     */
    private void requestCoarseLocation(final HybridLocationCallback callback, final Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        boolean hasLocationProvider = isGPSEnabled || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (!hasLocationProvider) {
            // no location provider is enabled
            callback.onLocationUnavailable();
        } else {
            int hasCoarseLocPerm = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
            boolean hasCoarseLocationPermission = hasCoarseLocPerm == PackageManager.PERMISSION_GRANTED;
            if (!hasCoarseLocationPermission) {
                callback.onLocationUnavailable();
            }
            if (hasCoarseLocationPermission) {
                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_COARSE);



                String provider = locationManager.getBestProvider(criteria, true);

                // A zero minimum time and distance ask for every update. The assignment inside the
                // call stores the listener in the field that onPause reads.
                locationManager.requestLocationUpdates(provider, 0, 0, locationListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        // extract coordinates from location
                        if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {
                            // location found, deliver to caller
                            locationManager.removeUpdates(this);
                            // The listener removes itself before delivering, so each call reports
                            // at most one fix. Fixes with a zero coordinate are ignored and the
                            // listener stays registered until a usable fix arrives or onPause.
                            callback.onLocationFound(location);
                        }
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                        // Provider status and enable changes are only logged; they neither remove
                        // the listener nor call back.
                        Log.e("ACTHybrid", "onStatusChanged provider: " + provider + " status:" + status + " extras:" + extras);
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                        Log.e("ACTHybrid", " onProviderEnabled provider: " + provider);
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                        Log.e("ACTHybrid", " onProviderDisabled provider: " + provider);
                    }
                });

            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            // Reapplied on each focus gain, such as after a dialog or the bottom sheet closes.
            getWindow().getDecorView().setSystemUiVisibility(ACTHybrid.getFullscreenUiFlags());
        }
    }

    /**
     * Each requestCoarseLocation call gives at most one onLocationUnavailable, and its listener
     * gives at most one onLocationFound.
     */
    private interface HybridLocationCallback {
        void onLocationUnavailable();

        /**
         * @param location coordinates
         */
        void onLocationFound(Location location);
    }


}
