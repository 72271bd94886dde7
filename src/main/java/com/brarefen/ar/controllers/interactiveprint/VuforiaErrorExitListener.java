/*
 * Negative-button handler of the initialisation failure dialog: it finishes the fragment's host
 * activity, closing the screen instead of retrying.
 */
package com.brarefen.ar.controllers.interactiveprint;

import android.content.DialogInterface;

final class VuforiaErrorExitListener
        implements DialogInterface.OnClickListener {
    final VuforiaErrorRunnable owner;

    VuforiaErrorExitListener ( VuforiaErrorRunnable owner ) { this.owner = owner; }

    @Override
    public void onClick ( DialogInterface dialog, int which ) {
        owner.fragment.getActivity ().finish ();
    }
}
