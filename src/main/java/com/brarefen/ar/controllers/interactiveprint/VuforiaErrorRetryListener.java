/*
 * Positive-button handler of the initialisation failure dialog; retry is set true in the owner's
 * only constructor, so each click restarts the AR session.
 */
package com.brarefen.ar.controllers.interactiveprint;

import android.content.DialogInterface;

final class VuforiaErrorRetryListener
        implements DialogInterface.OnClickListener {
    final VuforiaErrorRunnable owner;

    VuforiaErrorRetryListener ( VuforiaErrorRunnable owner ) { this.owner = owner; }

    @Override
    public void onClick ( DialogInterface dialog, int which ) {
        if ( owner.retry )
            owner.fragment.startArSession ();
    }
}
