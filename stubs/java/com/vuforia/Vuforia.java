package com.vuforia;

import android.app.Activity;

/**
 * Stand-in for the Vuforia engine's entry class (the real SDK can't be had here). Init succeeds
 * once a licence key has been given; the surface calls draw nothing.
 */
public final class Vuforia {
    private static String licenseKey;

    private Vuforia() {}

    public static boolean requiresAlpha() {
        return false;
    }

    public static void setInitParameters(Activity activity, int flags, String key) {
        licenseKey = key;
    }

    /** Init progress: 100 when done, -1 (init error) without a licence key. */
    public static int init() {
        return licenseKey == null || licenseKey.isEmpty() ? -1 : 100;
    }

    public static void deinit() {
        licenseKey = null;
    }

    public static void onSurfaceCreated() {}

    public static void onSurfaceChanged(int width, int height) {}
}
