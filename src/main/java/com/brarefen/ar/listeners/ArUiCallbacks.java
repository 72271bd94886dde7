package com.brarefen.ar.listeners;

import com.brarefen.ar.vuforia.ARException;

/**
 * What the AR session asks of its screen: tracker set-up and tear-down, the init result and one
 * call per camera frame.
 */
public interface ArUiCallbacks
{
    boolean initTracker2();
    boolean initTargetFinder();
    boolean startTracker();
    boolean hasTracker();
    boolean isTrackerAvailable();
    boolean deinitTracker2();
    void onVuforiaInitResult( ARException e );
    void onTrackingUpdate();
}
