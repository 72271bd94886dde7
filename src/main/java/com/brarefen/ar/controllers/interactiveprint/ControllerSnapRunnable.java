/*
 * Restores on-screen controls. It reveals the close button unless the error view is showing and,
 * when asked, shows the bottom sheet only if it has something to list.
 */
package com.brarefen.ar.controllers.interactiveprint;

import android.view.View;

import com.brarefen.ar.panels.BottomSheetPanel;

public final class ControllerSnapRunnable
        implements Runnable {
    final InteractivePrintFragment fragment;
    final boolean                showPanel;

    public ControllerSnapRunnable ( InteractivePrintFragment fragment, boolean showPanel ) {
        this.fragment = fragment;
        this.showPanel = showPanel;
    }

    @Override
    public void run () {
        if ( fragment.closeButton != null && fragment.errorView.getVisibility () != View.VISIBLE )
            fragment.closeButton.setVisibility ( View.VISIBLE );
        if ( showPanel ) {
            final BottomSheetPanel panel = fragment.bottomSheetPanel;
            if ( panel.view != null ) {
                // The panel is hidden only when links, actions and social items are all empty; for
                // example, zero links, two actions and zero social items shows it.
                if ( panel.linksItems.size () == 0 && panel.actionItems.size () == 0 && panel.socialItems.size () == 0 )
                    panel.view.setVisibility ( View.GONE );
                else panel.view.setVisibility ( View.VISIBLE );
            }
        }
    }
}
