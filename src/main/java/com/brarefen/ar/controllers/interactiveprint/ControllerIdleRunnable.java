package com.brarefen.ar.controllers.interactiveprint;

import com.brarefen.ar.controllers.views.OverlayViewController;

/**
 * Posted by the renderer on frames without tracking: brings the scan overlay back.
 */
public final class ControllerIdleRunnable
        implements Runnable {
    final InteractivePrintFragment fragment;

    public ControllerIdleRunnable ( InteractivePrintFragment fragment ) { this.fragment = fragment; }

    @Override
    public void run () {
        final OverlayViewController overlay = fragment.overlayController;
        if ( !overlay.showing ) {
            overlay.startAnimation ();
            overlay.show ();
        }
    }
}
