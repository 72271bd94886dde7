/*
 * Failure callback for HigherImageTask that keeps a reference to the downloader it was created
 * for; onFailed only writes an error log entry.
 */
package com.brarefen.ar.controllers.download;

import android.util.Log;

public final class HigherImageFailureCallback
        implements HigherImageTask.FailureCallback {
    final AugmentDownloader downloader;

    public HigherImageFailureCallback ( AugmentDownloader downloader ) { this.downloader = downloader; }

    @Override
    public void onFailed () { Log.e ( "HIGHER", "Failed" ); }
}
