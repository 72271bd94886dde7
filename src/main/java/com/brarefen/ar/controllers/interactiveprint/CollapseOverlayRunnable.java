/*
 * Runnable that collapses the fragment's overlay controller when it runs, so the collapse can be
 * posted or delayed.
 */
package com.brarefen.ar.controllers.interactiveprint;

public final class CollapseOverlayRunnable
        implements Runnable {
    final InteractivePrintFragment fragment;

    public CollapseOverlayRunnable ( InteractivePrintFragment fragment ) { this.fragment = fragment; }

    @Override
    public void run () { fragment.overlayController.collapse (); }
}
