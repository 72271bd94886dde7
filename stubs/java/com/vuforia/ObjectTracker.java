package com.vuforia;

/** Stand-in for Vuforia's object tracker, with its cloud recognition. */
public final class ObjectTracker extends Tracker {
    private final TargetFinder targetFinder = new TargetFinder();

    public static int getClassType() {
        return 1;
    }

    public TargetFinder getTargetFinder() {
        return targetFinder;
    }
}
