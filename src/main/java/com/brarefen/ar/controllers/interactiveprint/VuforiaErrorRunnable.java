/*
 * Shows the initialisation failure dialog with retry and exit choices, building it once and
 * keeping it in the fragment's internetDialog field. Later runs reuse whatever dialog that field
 * holds and show it again if it is hidden.
 */
package com.brarefen.ar.controllers.interactiveprint;

import android.app.AlertDialog;

import com.brarefen.ar.R;

final class VuforiaErrorRunnable
        implements Runnable {
    final boolean retry;
    final InteractivePrintFragment fragment;
    final int      errorCode;

    VuforiaErrorRunnable ( InteractivePrintFragment fragment, int errorCode ) {
        this.fragment = fragment;
        this.errorCode = errorCode;
        retry = true;
    }

    @Override
    public void run () {
        // An existing dialog is reused as is, so its message keeps the error code it was first
        // built with.
        if ( fragment.internetDialog == null ) {
            AlertDialog.Builder builder = new AlertDialog.Builder ( fragment.getActivity () );
            // The dialog cannot be cancelled with back, and below not by an outside touch either,
            // so the user must pick a button.
            builder.setCancelable ( false );
            builder.setTitle ( fragment.getResources ()
                    .getString ( R.string.vuforia_initalisation_falure_title ) );
            // Appends the code to the message; for example, errorCode 5 ends the text with " (code
            // : 5)".
            builder.setMessage ( fragment.getResources ()
                    .getString ( R.string.vuforia_initalisation_falure_description )
                    + " (code : " + errorCode + ")" );
            builder.setPositiveButton ( fragment.getResources ()
                    .getString ( R.string.vuforia_initalisation_falure_positive_button ),
                    new VuforiaErrorRetryListener ( this ) );
            builder.setNegativeButton ( fragment.getResources ()
                    .getString ( R.string.vuforia_initalisation_falure_Negative_button ),
                    new VuforiaErrorExitListener ( this ) );
            fragment.internetDialog = builder.show ();
            fragment.internetDialog.setCanceledOnTouchOutside ( false );
        }
        if ( !fragment.internetDialog.isShowing () )
            fragment.internetDialog.show ();
    }
}
