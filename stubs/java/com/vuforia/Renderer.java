package com.vuforia;

/**
 * Stand-in for Vuforia's renderer: begin() gives the frame's state, holding the camera's target
 * when the object tracker runs and tracks it; the video background draws nothing.
 */
public final class Renderer {
    private static final Renderer instance = new Renderer();
    private VideoBackgroundConfig config = new VideoBackgroundConfig();

    public static Renderer getInstance() {
        return instance;
    }

    public State begin() {
        State state = new State();
        ObjectTracker tracker = (ObjectTracker) TrackerManager.getInstance().getTracker(ObjectTracker.getClassType());
        ImageTarget target = CameraDevice.getInstance().getTarget();
        if (tracker != null && tracker.started && target != null && tracker.getTargetFinder().isTracked(target)) {
            state.results.add(new TrackableResult(target, CameraDevice.getInstance().getPose()));
        }
        return state;
    }

    public void drawVideoBackground() {}

    public void end() {}

    public VideoBackgroundConfig getVideoBackgroundConfig() {
        return config;
    }

    public void setVideoBackgroundConfig(VideoBackgroundConfig config) {
        this.config = config;
    }
}
