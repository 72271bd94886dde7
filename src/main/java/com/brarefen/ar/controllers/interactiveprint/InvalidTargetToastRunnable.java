/*
 * Shows the invalid-target toast when it is not already on screen and the fragment is in the
 * foreground, then schedules the assist toast.
 */
package com.brarefen.ar.controllers.interactiveprint;

import android.os.Handler;
import android.view.View;

final class InvalidTargetToastRunnable
        implements Runnable {
    final InteractivePrintFragment fragment;

    InvalidTargetToastRunnable ( InteractivePrintFragment fragment ) { this.fragment = fragment; }

    @Override
    public void run () {
        // Any exception while making both toast views visible is swallowed.
        try {
            fragment.invalidTargetToast.getView ().setVisibility ( View.VISIBLE );
            fragment.invalidTargetAssistToast.getView ().setVisibility ( View.VISIBLE );
        } catch ( Exception e ) {}
        if ( !fragment.invalidTargetToast.getView ()
                .isShown () && fragment.inForeground ) {
            fragment.invalidTargetToast.show ();
            // Pushes searchStartTime 9000 ms past now; the assist toast follows at 5500 ms, before
            // that mark. new Handler() uses the calling thread's Looper.
            fragment.searchStartTime = System.currentTimeMillis () + 9000;
            new Handler ().postDelayed ( new AssistToastRunnable ( this ), 5500 );
        }
    }
}
