package com.vuforia;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Vuforia's per-frame state: the trackables tracked in the frame. */
public final class State {
    final List<TrackableResult> results = new ArrayList<>();

    public int getNumTrackableResults() {
        return results.size();
    }

    public TrackableResult getTrackableResult(int index) {
        return results.get(index);
    }
}
