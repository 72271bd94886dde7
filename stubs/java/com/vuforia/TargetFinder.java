/*
 * Unlike Vuforia's cloud recognition, this stub contacts no server: init checks only that both
 * keys are non-empty, and a search result is whatever target the stub camera holds.
 */
package com.vuforia;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for Vuforia's cloud recognition. Init needs both client keys; while recognition runs it
 * reports the target in front of the camera unless that target is tracked already.
 */
public final class TargetFinder {
    private int initState;
    private boolean recognizing;
    private final List<TargetSearchResult> results = new ArrayList<>();
    private final Set<String> tracked = new HashSet<>();

    public boolean startInit(String accessKey, String secretKey) {
        if (accessKey == null || accessKey.isEmpty() || secretKey == null || secretKey.isEmpty()) {
            initState = -1;
            return false;
        }
        initState = 1;
        return true;
    }

    public void waitUntilInitFinished() {
        if (initState == 1) {
            initState = 2;
        }
    }

    /** 2 once init succeeded. */
    public int getInitState() {
        return initState;
    }

    public boolean startRecognition() {
        recognizing = initState == 2;
        return recognizing;
    }

    public boolean stop() {
        recognizing = false;
        return true;
    }

    /** 2: new results, 0: none. */
    public int updateSearchResults() {
        results.clear();
        ImageTarget target = CameraDevice.getInstance().getTarget();
        if (!recognizing || target == null || isTracked(target)) {
            return 0;
        }
        results.add(new TargetSearchResult(target));
        return 2;
    }

    public int getResultCount() {
        return results.size();
    }

    public TargetSearchResult getResult(int index) {
        return results.get(index);
    }

    public ImageTarget enableTracking(TargetSearchResult result) {
        tracked.add(result.getUniqueTargetId());
        return result.target;
    }

    public void clearTrackables() {
        tracked.clear();
    }

    boolean isTracked(ImageTarget target) {
        return tracked.contains(target.getUniqueTargetId());
    }
}
