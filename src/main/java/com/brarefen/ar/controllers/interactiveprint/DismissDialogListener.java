/*
 * Click handler that closes the dialog it is attached to, whichever button was pressed; the
 * fragment reference plays no part in the click.
 */
package com.brarefen.ar.controllers.interactiveprint;

import android.content.DialogInterface;

final class DismissDialogListener
        implements DialogInterface.OnClickListener {
    final InteractivePrintFragment fragment;

    DismissDialogListener ( InteractivePrintFragment fragment ) { this.fragment = fragment; }

    @Override
    public void onClick ( DialogInterface dialog, int which ) { dialog.dismiss (); }
}
