/*
 * Owns the engine session for one screen. InitTask initialises the engine in the background and
 * reports to the ArUiCallbacks; startAR then opens the camera, sets the video background and
 * projection, starts the tracker and begins a main-thread frame loop that calls onTrackingUpdate
 * about every 33 ms. pauseAR and resumeAR stop and reopen the camera only after a start, and
 * stopAR tears everything down.
 */
package com.brarefen.ar.vuforia;

import android.app.Activity;
import android.content.res.Configuration;
import android.opengl.Matrix;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.vuforia.CameraDevice;
import com.vuforia.Matrix44F;
import com.vuforia.Renderer;
import com.vuforia.Vec2I;
import com.vuforia.VideoBackgroundConfig;
import com.vuforia.VideoMode;
import com.vuforia.Vuforia;
import com.brarefen.ar.listeners.ArUiCallbacks;

/**
 * The AR engine session: init (InitTask), camera start/pause/resume/stop, the video background and
 * projection for the screen, and one onTrackingUpdate per camera frame on the main thread.
 */
public class ArSession implements Runnable {
    /**
     * Delay between frame callbacks: 33 ms gives about 30 calls a second.
     */
    private static final long FRAME_MILLIS = 33L;
    public Activity activity;
    public String licenseKey;
    public int vuforiaFlags;
    /**
     * Cleared by stopAR, so a new InitTask is needed after a stop.
     */
    public InitTask initTask;
    public ArUiCallbacks sessionControl;
    /**
     * Stays true through pauseAR so resumeAR knows to reopen the camera; only stopAR clears it.
     */
    public boolean started;
    public Matrix44F projectionMatrix;
    public boolean portraitMode;
    private int screenWidth;
    private int screenHeight;
    private int camera;
    /**
     * Bound to the main looper, so run and thus onTrackingUpdate always execute on the main
     * thread.
     */
    private final Handler frames = new Handler(Looper.getMainLooper());

    public ArSession(ArUiCallbacks control) {
        this.sessionControl = control;
    }

    public static void onSurfaceChanged(int width, int height) {
        Vuforia.onSurfaceChanged(width, height);
    }

    public static void onSurfaceCreated() {
        Vuforia.onSurfaceCreated();
    }

    public void updateActivityOrientation() {
        // Any orientation that is not landscape, including undefined, counts as portrait.
        portraitMode = activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public void storeScreenDimensions() {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public void startAR(int camera) throws ARException {
        this.camera = camera;
        CameraDevice device = CameraDevice.getInstance();
        // Opens the camera and picks video mode -1; the background is set up before the camera
        // starts.
        if (!device.init(camera) || !device.selectVideoMode(-1)) {
            throw new ARException(6, "Unable to open camera device: " + camera);
        }
        configureVideoBackground();
        if (!device.start()) {
            throw new ARException(6, "Unable to start camera device: " + camera);
        }
        setProjectionMatrix();
        sessionControl.startTracker();
        started = true;
        // Removing a pending callback first keeps one frame loop even when startAR runs again
        // through resumeAR.
        frames.removeCallbacks(this);
        frames.post(this);
    }

    public void pauseAR() throws ARException {
        if (started) {
            // Stops the frame loop and the camera but keeps started set.
            stopCamera();
        }
    }

    public void resumeAR() throws ARException {
        if (started) {
            startAR(camera);
        }
    }

    public void stopAR() throws ARException {
        // Every teardown step runs before any exception, so a failed tracker step still lets the
        // engine deinitialise; when both fail, code 4 is thrown.
        stopCamera();
        started = false;
        boolean stopped = sessionControl.hasTracker();
        boolean unloaded = sessionControl.isTrackerAvailable();
        boolean deinitialized = sessionControl.deinitTracker2();
        Vuforia.deinit();
        initTask = null;
        if (!stopped || !unloaded) {
            throw new ARException(4, "Failed to unload trackers' data");
        }
        if (!deinitialized) {
            throw new ARException(5, "Failed to deinitialize trackers");
        }
    }

    /** Covers the screen with the camera image, keeping its aspect; one side may overflow. */
    public void configureVideoBackground() {
        VideoMode mode = CameraDevice.getInstance().getVideoMode(-1);
        float cameraWidth = portraitMode ? mode.getHeight() : mode.getWidth();
        float cameraHeight = portraitMode ? mode.getWidth() : mode.getHeight();
        // The larger scale covers the screen: a 1080x2340 portrait screen with a 1280x720 mode
        // gives 1.5 and about 1.83, so the image is 1316x2340 and its width overflows.
        float scale = Math.max(screenWidth / cameraWidth, screenHeight / cameraHeight);
        VideoBackgroundConfig config = new VideoBackgroundConfig();
        config.setEnabled(true);
        config.setPosition(new Vec2I(0, 0));
        config.setSize(new Vec2I((int) (cameraWidth * scale), (int) (cameraHeight * scale)));
        Renderer.getInstance().setVideoBackgroundConfig(config);
    }

    /** A 45-degree camera with the video mode's aspect, seeing from 1 to 5000 target units. */
    public void setProjectionMatrix() {
        VideoMode mode = CameraDevice.getInstance().getVideoMode(-1);
        // In portrait the mode's sides swap: a 1280x720 mode gives 720/1280 = 0.5625.
        float aspect = portraitMode ? (float) mode.getHeight() / mode.getWidth() : (float) mode.getWidth() / mode.getHeight();
        float[] projection = new float[16];
        Matrix.perspectiveM(projection, 0, 45f, aspect, 1f, 5000f);
        projectionMatrix = new Matrix44F();
        projectionMatrix.setData(projection);
    }

    @Override
    public void run() {
        sessionControl.onTrackingUpdate();
        // Reschedules itself, so the loop runs until stopCamera removes it.
        frames.postDelayed(this, FRAME_MILLIS);
    }

    private void stopCamera() {
        frames.removeCallbacks(this);
        CameraDevice.getInstance().stop();
        CameraDevice.getInstance().deinit();
    }

    /**
     * Initialises the engine with the licence key, then the trackers and the cloud recognition,
     * and reports the outcome to the screen.
     */
    public class InitTask extends AsyncTask<Void, Void, ARException> {
        @Override
        protected ARException doInBackground(Void... params) {
            Vuforia.setInitParameters(activity, vuforiaFlags, licenseKey);
            int progress;
            // init returns a progress percentage, looping until 100 or a negative error code.
            do {
                progress = Vuforia.init();
            } while (progress >= 0 && progress < 100);
            if (progress < 0) {
                return new ARException(0, "Initializing Vuforia SDK failed (" + progress + ")");
            }
            if (!sessionControl.initTracker2()) {
                return new ARException(2, "Failed to initialize trackers");
            }
            if (!sessionControl.initTargetFinder()) {
                return new ARException(3, "Failed to load tracking data set");
            }
            return null;
        }

        @Override
        protected void onPostExecute(ARException result) {
            // Runs on the main thread; a null result means every step succeeded.
            sessionControl.onVuforiaInitResult(result);
        }
    }
}
