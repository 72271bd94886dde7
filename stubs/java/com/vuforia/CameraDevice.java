package com.vuforia;

/**
 * Stand-in for Vuforia's camera. It reports a 1280x720 video mode; what it "sees" is the target
 * that a test or a run puts in front of it with setTarget (null: nothing in view).
 */
public final class CameraDevice {
    private static final CameraDevice instance = new CameraDevice();
    private boolean open;
    private boolean running;
    private ImageTarget target;
    private Matrix34F pose;

    public static CameraDevice getInstance() {
        return instance;
    }

    public boolean init(int camera) {
        open = true;
        return true;
    }

    public boolean selectVideoMode(int mode) {
        return open;
    }

    public boolean start() {
        running = open;
        return running;
    }

    public boolean stop() {
        running = false;
        return true;
    }

    public boolean deinit() {
        open = false;
        return true;
    }

    public VideoMode getVideoMode(int mode) {
        return new VideoMode(1280, 720);
    }

    public boolean setFocusMode(int mode) {
        return running;
    }

    public boolean setFlashTorchMode(boolean on) {
        return running;
    }

    /** Puts a printed target in front of the camera at the given pose. */
    public void setTarget(ImageTarget target, Matrix34F pose) {
        this.target = target;
        this.pose = pose;
    }

    ImageTarget getTarget() {
        return running ? target : null;
    }

    Matrix34F getPose() {
        return pose;
    }
}
