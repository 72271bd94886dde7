/*
 * Tracks a batch of media downloads and tells its Listener when the batch is done and how far it
 * has come. ImageDownloadTask instances report each finished or failed item through onDownloaded
 * and onDownloadFailed, which remove it from pendingMedia. The last removal fires
 * onMediaSourceReady and then onAllDownloaded through progressListener. Per-chunk reports reach
 * progressListener.onMedia, which recomputes an average percentage over downloadedMedia. Callers
 * must assign pendingMedia and downloadedMedia before tasks start reporting, since both begin as
 * null.
 */
package com.brarefen.ar.controllers.download;

import android.util.Log;

import com.brarefen.ar.controllers.ApiConfig;
import com.brarefen.ar.listeners.IntListener;
import com.brarefen.ar.listeners.MediaListener;
import com.brarefen.ar.models.MODELMedia;
import com.brarefen.ar.panels.TimestampHolder;
import com.brarefen.media.MediaItem;
import com.brarefen.media.MediaList;

import java.util.List;

public final class AugmentDownloader
        implements ImageDownloadTask.ImageDownloadCallback {
    private final String      logTag;
    /**
     * Number of items the batch should hold; when above zero it becomes the progress divisor and
     * makes onProgress report hasExpected as true.
     */
    public        int         expectedCount;
    public        MediaList<MODELMedia> mediaSource = null;
    public        Listener    listener           = null;
    public        List<MODELMedia> pendingMedia    = null;
    public        List<MODELMedia> downloadedMedia = null;
    public MediaListener progressListener;
    public ApiConfig     apiConfig;
    int totalProgress = 0;
    public IntListener errorListener;

    public AugmentDownloader ( ApiConfig apiConfig, MediaList<MODELMedia> mediaSource, Listener listener,
            IntListener errorListener ) {
        logTag = "DLGAugmentDownloader";
        this.apiConfig = apiConfig;
        this.mediaSource = mediaSource;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    /**
     * Runs for success and failure alike, so a failed item still counts toward completion of the
     * batch.
     */
    private void onMediaFinished ( MODELMedia media ) {
        pendingMedia.remove ( media );
        if ( pendingMedia.size () == 0 ) {
            if ( this.listener != null )
                this.listener.onMediaSourceReady ( this.mediaSource );
            if ( this.progressListener != null )
                progressListener.onClear ();
            // Clearing comes after onClear, which itself calls listener.onAllDownloaded; nulling
            // listener any earlier would break that call.
            this.pendingMedia = null;
            this.listener = null;
        }
    }

    public HigherImageTask.FailureCallback createHigherImageCallback () {
        return new HigherImageFailureCallback ( this );
    }

    @Override
    public void onDownloaded ( MODELMedia media ) {
        onMediaFinished ( media );
    }

    @Override
    public void onDownloadFailed ( MODELMedia media ) {
        onMediaFinished ( media );
        Log.e ( "Progressss", "Image download failed" );
    }

    public static interface Listener {
        void onAllDownloaded ();

        void onMediaSourceReady ( MediaList<MODELMedia> mediaSource );

        void onProgress ( boolean hasExpected, boolean isVideo, int progress );

        void onDownloadFailed ();
    }

    {
        progressListener = new MediaListener () {
            @Override
            public void onClear () {
                Log.e ( "Stats",
                        "All Images downloaded: "
                                + ( System.currentTimeMillis () - TimestampHolder.timestamp ) + " Current time"
                                + System.currentTimeMillis () );
                listener.onAllDownloaded ();
            }

            @Override
            public void onMedia ( MODELMedia media ) {
                // Removing and then re-adding keeps each item in the list once, moved to the end,
                // so repeated chunk reports for one item are not summed twice.
                downloadedMedia.remove ( media );
                downloadedMedia.add ( media );
                totalProgress = 0;
                // Progress is the sum of per-item percentages divided by expectedCount, or by the
                // items seen so far while expectedCount is 0. For example, 100 and 50 over 2
                // items gives 75.
                for ( int i = 0; i < downloadedMedia.size (); i++ ) {
                    totalProgress += ( downloadedMedia.get ( i ) ).getProgress ();
                }
                if ( listener != null ) {
                    // isVideo comes from the main item of mediaSource, compared case-insensitively
                    // with the video media type. The fallback divisor is at least 1 here because
                    // media was just added.
                    listener.onProgress ( expectedCount > 0,
                            ( mediaSource.getMain () ).getMediaType ().equalsIgnoreCase ( MediaItem.MEDIATYPE_Video ),
                            totalProgress / ( expectedCount > 0 ? expectedCount : downloadedMedia.size () ) );
                }
            }
        };;
    }
}
