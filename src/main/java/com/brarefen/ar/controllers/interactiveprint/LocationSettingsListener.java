/*
 * Dialog button handler that opens the system location settings screen from the fragment, then
 * dismisses the dialog; startActivity needs the fragment to be attached to an activity.
 */
package com.brarefen.ar.controllers.interactiveprint;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class LocationSettingsListener
        implements DialogInterface.OnClickListener {
    final InteractivePrintFragment fragment;

    LocationSettingsListener ( InteractivePrintFragment fragment ) { this.fragment = fragment; }

    @Override
    public void onClick ( DialogInterface dialog, int which ) {
        Intent intent =
                new Intent ( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
        fragment.startActivity ( intent );
        dialog.dismiss ();
    }
}
