/*
 * Static helpers for views and device services: converting dp to pixels, launching browser, dialer
 * and email intents, running slide and fade animations, checking connectivity, and muting or
 * unmuting the main audio streams. The methods share no state; each works only on the Context or
 * View passed to it.
 */
package com.soldaren.reveye.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

public class DeviceUtils {

    /**
     * Uses the system display metrics, not a window's, and truncates toward zero: at density
     * 2.625, 10 dp gives 26.25 and returns 26.
     */
    public static int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * No resolver check is made, so if no app handles the URI, startActivity throws to the caller.
     */
    public static void openUrl(Context context, String url) {
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(webIntent);
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and does not place the call.
     */
    public static void dialNumber(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + number));
        context.startActivity(intent);
    }

    /**
     * The chooser lets the user pick among email apps; only IndexOutOfBoundsException is caught,
     * so any other exception reaches the caller.
     */
    public static void sendEmail(Context context, String emailAddress) {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:" + emailAddress)); // only email apps should handle this
            context.startActivity(Intent.createChooser(intent, "Send Email"));
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Slides the view up from twice its height below its position while fading it from transparent
     * to opaque, both over 600 ms; before layout getHeight is 0, so the view only fades.
     */
    public static void slideFadeIn(final View view) {
        view.setVisibility(View.VISIBLE);
        view.setAlpha(1);
        // true makes both child animations share the set's interpolator.
        AnimationSet animation = new AnimationSet(true);

        int distance = view.getHeight() * 2;

        final int animationDuration = 600;

        TranslateAnimation anim = new TranslateAnimation(0, 0, distance, 0);
        anim.setDuration(animationDuration);

        AlphaAnimation fadein = new AlphaAnimation(0, 1);

        fadein.setDuration(animationDuration);

        animation.addAnimation(anim);
        animation.addAnimation(fadein);

        view.startAnimation(animation);

    }

    /**
     * Moves the view up by its own height over 400 ms; fillAfter keeps the end position once the
     * animation finishes.
     */
    public static void slideOutToTop(final View view) {
        view.setVisibility(View.VISIBLE);
        int startY = 0;
        int endY = -view.getHeight();
        TranslateAnimation anim = new TranslateAnimation(0, 0, startY, endY);
        anim.setDuration(400);
        anim.setFillAfter(true);
        view.startAnimation(anim);
        view.setVisibility(View.GONE);

    }

    /**
     * Mirror of slideOutToTop, moving the view down by its own height.
     */
    public static void slideOutToBottom(final View view) {
        view.setVisibility(View.VISIBLE);
        int startY = 0;
        int endY = view.getHeight();
        TranslateAnimation anim = new TranslateAnimation(0, 0, startY, endY);
        anim.setDuration(400);
        anim.setFillAfter(true);
        view.startAnimation(anim);
        view.setVisibility(View.GONE);

    }

    /**
     * Starts the view one height above its place and slides it down to its laid-out position over
     * 400 ms.
     */
    public static void slideInFromTop(View view) {
        view.setVisibility(View.VISIBLE);
        int startY = -view.getHeight();
        int endY = 0;
        TranslateAnimation anim = new TranslateAnimation(0, 0, startY, endY);
        anim.setDuration(400);
        view.startAnimation(anim);
    }

    /**
     * Slides the view up from twice its height below and shows nextView only when the animation
     * ends; nextView may be null, in which case nothing further happens.
     */
    public static void slideInThen(final View view, final View nextView) {
        view.setVisibility(View.VISIBLE);
        int distance = view.getHeight() * 2;
        TranslateAnimation anim = new TranslateAnimation(0, 0, distance, 0);
        anim.setDuration(400);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                if (nextView != null) {
                    nextView.setVisibility(View.VISIBLE);
                }
            }
        });
        view.startAnimation(anim);
    }

    /**
     * Checks only the active network, of any type; null means no active network and returns false.
     */
    public static boolean isNetworkConnected(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return activeNetworkInfo != null && activeNetworkInfo.isConnected();

    }

    /**
     * Mutes notification, alarm, music, ring and system streams, with flags 0 so no volume UI
     * appears; any exception is swallowed, so the caller cannot tell whether muting happened.
     */
    public static void muteAudio(Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            // Per-stream ADJUST_MUTE exists from API 23; older versions use setStreamMute instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_MUTE, 0);
                audioManager.adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_MUTE, 0);
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
                audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_MUTE, 0);
                audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_MUTE, 0);
            } else {
                audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, true);
                audioManager.setStreamMute(AudioManager.STREAM_ALARM, true);
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                audioManager.setStreamMute(AudioManager.STREAM_RING, true);
                audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
            }
        } catch (Exception e) {
            // Unable to mute device
        }
    }

    /**
     * Reverses muteAudio on the same five streams, with the same API 23 split and the same silent
     * handling of exceptions.
     */
    public static void unmuteAudio(Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_UNMUTE, 0);
                audioManager.adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_UNMUTE, 0);
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
                audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_UNMUTE, 0);
                audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_UNMUTE, 0);
            } else {
                audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);
                audioManager.setStreamMute(AudioManager.STREAM_ALARM, false);
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                audioManager.setStreamMute(AudioManager.STREAM_RING, false);
                audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
            }
        } catch (Exception e) {
            // Unable to unmute device
        }
    }
}
