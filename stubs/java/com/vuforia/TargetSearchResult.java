package com.vuforia;

/** Stand-in for a Vuforia cloud recognition result. */
public final class TargetSearchResult {
    final ImageTarget target;

    TargetSearchResult(ImageTarget target) {
        this.target = target;
    }

    public String getUniqueTargetId() {
        return target.getUniqueTargetId();
    }

    /** Targets found by the stand-in are all well trackable. */
    public int getTrackingRating() {
        return 5;
    }
}
