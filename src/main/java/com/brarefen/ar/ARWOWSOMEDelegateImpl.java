/*
 * Implements the public AR delegate by forwarding host calls to one InteractivePrintFragment,
 * which getInteractivePrintFragment creates on first use and then reuses. Every forwarding method
 * checks for that fragment first, so calls made before it is requested are silently dropped. The
 * instance also passes itself to the fragment as a WSEventListener and relays each event code it
 * receives to the host's registered listeners, in registration order. Tracking, playback,
 * analytics timing and location state live on the fragment and its renderer; this class only reads
 * and writes those fields.
 */
package com.brarefen.ar;

import android.content.Context;
import android.location.Location;
import android.support.v4.app.Fragment;

import com.vuforia.ObjectTracker;
import com.vuforia.TrackerManager;
import com.brarefen.ar.vuforia.ARException;
import com.brarefen.ar.controllers.download.VideoPlayer;
import com.brarefen.ar.controllers.interactiveprint.InteractivePrintFragment;
import com.brarefen.ar.controllers.renderer.ARRenderer;
import com.brarefen.ar.panels.AnalyticsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ARWOWSOMEDelegateImpl
        implements LibARWOWSOMEDelegate, LibARWOWSOMEDelegate.WSEventListener
{
    private Context context;

    private String agencyId;
    private String agencyName;
    private InteractivePrintFragment arController;
    /**
     * Created on the first registerEventListener call, so it stays null until then. Duplicates are
     * kept, so a listener registered twice is called twice per event.
     */
    private List<WSEventListener> wsListeners;

    private ARWOWSOMEDelegateImpl() {}

    /**
     * Package-private, so callers outside the package obtain instances through
     * WOWSOMEManager.getLibWOWSOME; the three values are used only when the fragment is first
     * created.
     */
    ARWOWSOMEDelegateImpl(Context context, String agencyId,String agencyName)
    {
        this.context = context;
        this.agencyId = agencyId;
        this.agencyName = agencyName;
    }

    /**
     * Events are dropped when the fragment or its analytics object does not exist yet.
     */
    @Override
    public final void addNewAnalyticEvent(String event, HashMap<String, String> eventProps)
    {
        if ( arController != null && arController.analytics != null )
        {
            arController.analytics.sendEvent(event, eventProps);
        }
    }

    /**
     * Sets whether the fragment's search timeout is on; turning it off also hides invalid-target
     * toasts that are already showing.
     */
    @Override
    public final void enableARToast(boolean isChecked)
    {
        if ( arController != null )
        {
            arController.searchTimeoutEnabled = isChecked;
            if (!isChecked) {
                arController.hideInvalidTargetToasts();
            }
        }
    }

    /**
     * The location counts only on the first call, which creates the fragment; later calls return
     * the cached fragment and ignore the argument.
     */
    @Override
    public final Fragment getInteractivePrintFragment(Location location)
    {
        if ( arController == null )
        {
            arController = InteractivePrintFragment.create( context, agencyId,agencyName, this, location );
        }

        return arController;
    }

    /**
     * Does nothing until some listener has been registered.
     */
    @Override
    public final void onWSEventReceived(int wsEvent) {
        if ( wsListeners != null )
        {
            for ( WSEventListener listener : wsListeners )
            {
                listener.onWSEventReceived( wsEvent );
            }
        }
    }

    /**
     * True sets the renderer's suspended flag and false clears it.
     */
    @Override
    public final void pauseLoadingProgress(boolean isEnabled)
    {
        if ( arController != null )
        {
            arController.renderer.suspended = isEnabled;
        }
    }

    /**
     * Start and stop mirror each other: when the renderer has no tracking, the object tracker and
     * its target finder are started or stopped, and the video is then started or paused.
     */
    @Override
    public final void playVideo( boolean start )
    {
        if ( arController != null ) {
            if (arController.renderer != null) {
                if (start) {
                    if ( !arController.renderer.hasTracking) {
                        ObjectTracker objectTracker = (ObjectTracker) TrackerManager.getInstance().getTracker(ObjectTracker.getClassType());
                        objectTracker.start();
                        objectTracker.getTargetFinder().startRecognition();
                    }
                    // Tracking is reset only when neither the placeholder nor the snap view is
                    // showing.
                    if (!arController.renderer.isPlaceholderActive() && !arController.snapVisible) {
                        arController.resetTracking();
                    }
                    ARRenderer renderer = arController.renderer;
                    VideoPlayer videoPlayer = renderer.activeMedia.getMain().getVideoPlayer();
                    // Start playback only when the player is in one of these states
                    if (videoPlayer.state == 1 || videoPlayer.state == 4 || videoPlayer.state == 2 || videoPlayer.state == 0) {
                        // The flag is set before start(-1), and only when the state check passes;
                        // other states leave both untouched.
                        renderer.playbackAllowed = true;
                        videoPlayer.start(-1);
                    }
                    return;
                }
                if ( !arController.renderer.hasTracking) {
                    ObjectTracker objectTracker = (ObjectTracker) TrackerManager.getInstance().getTracker(ObjectTracker.getClassType());
                    objectTracker.stop();
                    objectTracker.getTargetFinder().stop();
                }
                arController.renderer.pauseVideo();
            }
        }
    }

    @Override
    public final void registerEventListener(WSEventListener listener)
    {
        // Creating the list here lets hosts register before the fragment exists.
        if ( wsListeners == null )
        {
            wsListeners = new ArrayList<>();
        }

        wsListeners.add( listener );
    }

    /**
     * True resumes the Vuforia session and false pauses it; nothing happens if the fragment or its
     * session is missing.
     */
    @Override
    public final void resumeAR(boolean isEnabled) {
        if ( arController != null )
        {
            if (arController.vuforiaSession != null) {
                try {
                    if (isEnabled) {
                        arController.vuforiaSession.resumeAR();
                    } else {
                        arController.vuforiaSession.pauseAR();
                    }
                } catch (ARException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Enabling records a start time; disabling reports the time since then in whole seconds, e.g.
     * enabled at 10,000 ms and disabled at 75,500 ms gives 65,500 / 1000 = 65. Any exception is
     * swallowed.
     */
    @Override
    public final void shouldSendAnalytics(boolean isEnabled)
    {
        if ( arController != null )
        {
            arController.analyticsEnabled = isEnabled;
            try {
                if (isEnabled) {
                    arController.startTime = System.currentTimeMillis();
                } else {
                    AnalyticsManager.instance.trackScreenViewed("evtprop_value_interactive_print", (System.currentTimeMillis() - arController.startTime) / 1000L);
                }
            } catch (Exception ignore) {}
        }
    }

    @Override
    public final void unregisterEventListener(WSEventListener listener)
    {
        if ( wsListeners != null )
        {
            // ArrayList.remove drops only the first matching entry, so a listener registered twice
            // stays registered once.
            wsListeners.remove( listener );
        }
    }

    /**
     * Writes the location to the fragment's AR config and to the analytics manager; a failure is
     * printed and the caller is not told.
     */
    @Override
    public final void updateLocation(Location loc) {

        if ( arController != null )
        {
            try {
                arController.arConfig.location = loc;
                AnalyticsManager.instance.updateLocation(loc);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The IDs are applied only while the fragment has no analytics object yet; once analytics
     * exists, later calls change nothing.
     */
    @Override
    public final void updateUserData(String client_Id, int locType, String org_Id)
    {
        if ( arController != null )
        {

            if ( arController.analytics == null )
            {
                arController.appKey = client_Id;
                arController.clientType = locType;
                arController.appSecret = org_Id;
            }
        }
    }
}
