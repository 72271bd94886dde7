/*
 * Embeds an AR library's interactive-print fragment and lays a tutorial overlay over it.
 * onCreateView builds everything once: it gets the library delegate with the licence key and
 * server URL, puts the delegate's fragment into the container and registers this fragment for the
 * library's events. Those events drive the rest: AR init success leads to onIntroFinished, which
 * shows the controls and, while the tutorial preference is still true, plays the intro animation.
 * Got it clears that preference and closes the overlay. The public setters pass playback, toast,
 * loading and analytics flags to the delegate, and ControlCallback receives the show, hide, play,
 * pause and close requests.
 */
package com.soldaren.reveye.controllers.feeds;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.soldaren.reveye.R;
import com.soldaren.reveye.bindings.TutorialBinding;
import com.soldaren.reveye.controllers.AppDelegate;
import com.soldaren.reveye.controllers.callbacks.ControlCallback;
import com.soldaren.reveye.utils.DeviceUtils;
import com.soldaren.reveye.utils.Preferences;
import com.brarefen.ar.LibARWOWSOMEDelegate;
import com.brarefen.ar.WOWSOMEManager;

import java.util.Random;

public class InteractivePrintFragment extends BaseFragment implements View.OnClickListener, LibARWOWSOMEDelegate.WSEventListener {

    /**
     * The library's fragment, placed in containerFrame by a child transaction.
     */
    private Fragment arFragment;
    private LibARWOWSOMEDelegate arDelegate;
    /**
     * True after a 2D augmentation event and false after a 3D one.
     */
    boolean is2D;
    TutorialBinding binding;
    private ControlCallback listener;
    private AppDelegate.AppSettings settings;
    int screenWidth, screenHeight;
    Random random;


    private void setupClickListener() {
        binding.gotItButton.setOnClickListener(this);
    }

    /**
     * Every step is posted on its own Handler, so each delay counts from this call. The overlay
     * fades in over 700 ms, the catalogue icon starts at 700 ms, the phone icon at 900 ms, the
     * slide loop at 1000 ms, the text at 1500 ms and Got it at 2000 ms. The AR toast is turned off
     * here and turned back on by Got it.
     */
    private void playIntroAnimation() {
        arDelegate.enableARToast(false);
        binding.tutorialLayout.animate().alpha(1).setDuration(700);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                binding.catalogueIcon.animate().alpha(1).setDuration(700);
            }
        }, 700);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                binding.phoneIcon.animate().alpha(1).setDuration(700);
            }
        }, 900);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                final int deltaRightMargin = -150;
                // Negating -150 gives a start margin of 150 dp, turned into pixels, with the icon
                // sliding to a left margin of 0.
                final int startMargin = DeviceUtils.dpToPx(-deltaRightMargin);
                final int endMargin = 0;
                // Slides the phone icon from its start margin to the left edge, looping after a pause
                final Animation slideAnimationOut = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) binding.phoneIcon.getLayoutParams();
                        // With endMargin 0 this is startMargin times (1 - t). For a start margin
                        // of 450 px the margin is 450 at t = 0, 225 at t = 0.5 and 0 at t = 1.
                        params.leftMargin = startMargin - (int) ((startMargin+endMargin) * interpolatedTime);
                        binding.phoneIcon.setLayoutParams(params);
                    }
                };
                slideAnimationOut.setDuration(1500);
                slideAnimationOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // After each slide the icon waits 1000 ms, fades out over 500 ms, then
                        // goes back to its start margin and slides again. One cycle takes 1500 +
                        // 1000 + 500 = 3000 ms.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                binding.phoneIcon.animate().alpha(0).setDuration(500);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) binding.phoneIcon.getLayoutParams();
                                        params.leftMargin = startMargin;
                                        binding.phoneIcon.setLayoutParams(params);
                                        // A zero duration makes the icon visible at once, before
                                        // the next slide starts.
                                        binding.phoneIcon.animate().alpha(1).setDuration(0);
                                        binding.phoneIcon.startAnimation(slideAnimationOut);
                                    }
                                }, 500);

                            }
                        }, 1000);
                    }
                });
                binding.phoneIcon.startAnimation(slideAnimationOut);
            }
        }, 1000);


        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                binding.pointAndScanText.animate().alpha(1).setDuration(1000);
            }
        }, 1500);


        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                binding.gotItButton.animate().alpha(1).setDuration(1000);
            }
        }, 2000);
    }

    /**
     * Does nothing while no listener is set. The tutorial preference defaults to true when unset,
     * so the intro plays on first use. It starts 1000 ms after the controls are shown and hides
     * them again.
     */
    private void onIntroFinished() {
        if (listener != null) {
            listener.onShowControls();
            // The tutorial is only shown until the user dismisses it once
            if (Preferences.getBoolean(getContext(), Preferences.tutorialKey, true)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playIntroAnimation();
                        listener.onHideControls();
                    }
                }, 1000);

            }
        }
    }


    /**
     * Must be set before the 2D and 3D augmentation events arrive or Got it is clicked, because
     * those paths call the listener without a null check.
     */
    public void setListener(ControlCallback listener) {
        this.listener = listener;
    }

    /**
     * A failing delegate call is printed, not thrown. This includes calls made before onCreateView
     * has created arDelegate.
     */
    public void setArToastEnabled(boolean enabled) {
        try {
            arDelegate.enableARToast(enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setVideoPlaying(boolean isPlaying) {
        try {
            arDelegate.playVideo(isPlaying);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLoadingPaused(boolean paused) {
        try {
            arDelegate.pauseLoadingProgress(paused);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other setters, a failure here is dropped without being printed.
     */
    public void setAnalyticsEnabled(boolean shouldSend) {
        try {
            arDelegate.shouldSendAnalytics(shouldSend);
        } catch (Exception ignored) {
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnGotIt: {
                // Turns back on the AR toast that playIntroAnimation turned off. Storing false
                // means later onIntroFinished calls only show the controls.
                arDelegate.enableARToast(true);
                Preferences.putBoolean(getContext(), Preferences.tutorialKey, false);
                binding.tutorialLayout.animate().alpha(0).setDuration(500);
                listener.onClose();
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (binding == null) {
            // With the instance retained, the binding and delegate survive configuration changes.
            // Later onCreateView calls skip this block and return the same root view.
            setRetainInstance(true);
            settings = AppDelegate.getInstance().getSettings();
            binding = DataBindingUtil.inflate(inflater, R.layout.frgmt_interactive_print, container, false);
            arDelegate = WOWSOMEManager.getLibWOWSOME(inflater.getContext(), settings.getLicenseKey(), settings.getWebServerUrl());
            // The fragment comes from the location in the settings. The fragment from the second
            // call is the one placed in the container.
            arFragment = arDelegate.getInteractivePrintFragment(AppDelegate.getInstance().getSettings().getLocation());
            arFragment = arDelegate.getInteractivePrintFragment(AppDelegate.getInstance().getSettings().getLocation());
            // The listener is registered before the AR fragment is committed, so the init events
            // reach this fragment.
            arDelegate.registerEventListener(this);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // The child fragment manager ties the AR fragment's lifecycle to this fragment.
            transaction.replace(binding.containerFrame.getId(), arFragment);
            transaction.commit();

            setupClickListener();

            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Both sizes are the display size minus 200 dp. For example, on a 1080 px wide display
            // where 200 dp is 600 px, screenWidth is 480.
            screenWidth = metrics.widthPixels - DeviceUtils.dpToPx(200);
            screenHeight = metrics.heightPixels - DeviceUtils.dpToPx(200);
            random = new Random();
        }
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onWSEventReceived(int eventType) {
        // 2D augmentation switches to 2D and plays, 3D augmentation switches to 3D and pauses, a
        // successful AR start ends the intro, and a failed one is only logged.
        switch (eventType) {
            // Uses the listener without a null check, so setListener must be called before these
            // events arrive.
            case LibARWOWSOMEDelegate.WSEventListener.event_2d_augmentation:
                is2D = true;
                listener.onPlay();
                Log.d("WOWSOMELibrary", "on 2D");
                break;

            case LibARWOWSOMEDelegate.WSEventListener.event_3d_augmentation:
                is2D = false;
                listener.onPausePlayback();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                Log.d("WOWSOMELibrary", "on 3D");
                break;

            // Only a successful AR start begins the tutorial flow. A failed start is logged and
            // leaves the overlay as it was.
            case LibARWOWSOMEDelegate.WSEventListener.event_ar_init_success:
                onIntroFinished();
                break;

            case LibARWOWSOMEDelegate.WSEventListener.event_ar_init_fail:
                Log.e("ACTSTart", "AR Init Failed");
                break;
        }
    }
}
