package com.vuforia;

/** Stand-in for Vuforia's tracker manager; it holds the one object tracker. */
public final class TrackerManager {
    private static final TrackerManager instance = new TrackerManager();
    private ObjectTracker objectTracker;

    public static TrackerManager getInstance() {
        return instance;
    }

    /** Null when the type is not the object tracker or it exists already. */
    public Tracker initTracker(int type) {
        if (type != ObjectTracker.getClassType() || objectTracker != null) {
            return null;
        }
        objectTracker = new ObjectTracker();
        return objectTracker;
    }

    public Tracker getTracker(int type) {
        return type == ObjectTracker.getClassType() ? objectTracker : null;
    }

    public boolean deinitTracker(int type) {
        if (type != ObjectTracker.getClassType()) {
            return false;
        }
        objectTracker = null;
        return true;
    }
}
