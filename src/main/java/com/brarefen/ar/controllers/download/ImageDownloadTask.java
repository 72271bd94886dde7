/*
 * Downloads one media item's image on a worker thread, tracking per-chunk progress on the item and
 * reporting numeric error codes through errorListener. doInBackground reads getURL into memory,
 * decodes it, and records the bitmap's dimensions and the size in kilobytes. onPostExecute, on the
 * main thread, passes the pixels to the texture data and then calls onDownloaded. Failures reach
 * ImageDownloadCallback.onDownloadFailed from the worker thread when they are detected during the
 * download, or from the main thread when loading pixels throws.
 */
package com.brarefen.ar.controllers.download;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.brarefen.ar.controllers.ApiConfig;
import com.brarefen.ar.listeners.IntListener;
import com.brarefen.ar.listeners.MediaListener;
import com.brarefen.ar.models.MODELMedia;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Arrays;

public final class ImageDownloadTask
        extends AsyncTask {
    private final String           logTag;
    private       ApiConfig        apiConfig;
    private       ImageDownloadCallback callback;
    private MediaListener progressListener;
    private       IntListener errorListener;

    public ImageDownloadTask ( ApiConfig apiConfig, ImageDownloadCallback callback, MediaListener progressListener,
            IntListener errorListener ) {
        logTag = "HLPRImageDownloader";
        this.apiConfig = apiConfig;
        this.callback = callback;
        this.progressListener = progressListener;
        this.errorListener = errorListener;
    }

    /**
     * Only the first media is used; when none is given, the callback receives null.
     */
    private MODELMedia downloadImage ( MODELMedia... medias ) {
        if ( medias != null && medias.length != 0 ) {
            MODELMedia media = medias[ 0 ];
            HttpURLConnection conn = null;
            try {
                URL downloadUrl = new URL ( media.getURL () );
                conn = ( HttpURLConnection ) downloadUrl.openConnection ();
                // Connecting and each read give up after 20 seconds, raising
                // SocketTimeoutException, which maps to code 3 below.
                conn.setConnectTimeout ( 20000 );
                conn.setReadTimeout ( 20000 );
                conn.setDoInput ( true );
                conn.connect ();
                int size = conn.getContentLength ();
                Log.e ( "Stats", "Image size : " + size );
                // getContentLength returns -1 when the server sends no length. The download is
                // then abandoned with code 8 before any bytes are read, so the progress below has
                // a length to divide by.
                if ( size == -1 ) {
                    errorListener.onValue ( 8 );
                    cancel ( true );
                    if ( callback != null )
                        callback.onDownloadFailed ( media );
                    return null;
                }
                InputStream stream = conn.getInputStream ();
                byte[] buffer = new byte[ 8192 ];
                ByteArrayOutputStream outStream = new ByteArrayOutputStream ();
                long progress = 0;
                int count;
                while ( ( count = stream.read ( buffer, 0, buffer.length ) ) != -1 ) {
                    progress += count;
                    // Computed in long to avoid overflow; 8192 of 16384 bytes gives 50.
                    if ( size > 0 )
                        media.setProgress ( ( int ) ( progress * 100 / size ) );
                    // Runs on the worker thread once per chunk, so the progress listener is called
                    // off the main thread.
                    if ( progressListener != null )
                        progressListener.onMedia ( media );
                    outStream.write ( buffer, 0, count );
                }
                byte[] data = outStream.toByteArray ();
                Bitmap bitmap = BitmapFactory.decodeByteArray ( data, 0, data.length );
                // A null bitmap reports code 7. The getHeight call below then throws, so the catch
                // block logs it and tells the callback.
                if ( bitmap == null ) {
                    errorListener.onValue ( 7 );
                    cancel ( true );
                }
                stream.close ();
                outStream.close ();
                media.setBitmap ( bitmap );
                media.setActualHeight ( bitmap.getHeight () );
                media.setActualWidth ( bitmap.getWidth () );
                // Adds the length in kilobytes; for example, 51200 bytes adds 50.0.
                media.setSize ( media.getSize () + size / 1024.0f );
                return bitmap != null ? media : null;
            } catch ( Exception e ) {
                // Socket errors map to code 9 and timeouts to code 3. Other exceptions are only
                // logged. cancel(true) makes AsyncTask skip onPostExecute for this task, so the
                // callback hears of the failure here.
                if ( e instanceof SocketException ) {
                    errorListener.onValue ( 9 );
                    cancel ( true );
                } else if ( e instanceof SocketTimeoutException ) {
                    // SocketTimeoutException is not a subclass of SocketException, so these two
                    // branches never overlap.
                    errorListener.onValue ( 3 );
                    cancel ( true );
                }
                Log.e ( logTag, "Image download failed " + e.getLocalizedMessage () );
                e.printStackTrace ();
                if ( conn != null )
                    conn.disconnect ();
                if ( callback != null )
                    callback.onDownloadFailed ( media );
            }
        } else if ( callback != null ) {
            callback.onDownloadFailed ( null );
        }
        return null;
    }

    @Override
    protected Object doInBackground ( Object[] urls ) {
        return downloadImage ( Arrays.copyOf ( urls, urls.length, MODELMedia[].class ) );
    }

    @TargetApi ( 19 )
    @Override
    protected void onPostExecute ( Object result ) {
        {
            // Reached only for downloads that were not cancelled. A null result here means the
            // worker thread already told the callback of the failure, so nothing more is reported.
            MODELMedia media = ( MODELMedia ) result;
            if ( media != null )
                try {
                    Bitmap bitmap = media.getBitmap ();
                    int w = bitmap.getWidth (), h = bitmap.getHeight ();
                    int[] pix = new int[ w * h ];
                    bitmap.getPixels ( pix, 0, w, 0, 0, w, h );
                    new StringBuilder ().append ( media.getSize () ).append ( " KB" );
                    media.getTextureData ().loadPixels ( pix, w, h );
                    // Recycling frees the bitmap's pixel memory after loadPixels has been given
                    // the array; errors from recycle are ignored.
                    try {
                        bitmap.recycle ();
                    } catch ( Exception e ) {}
                    media.setBitmap ( null );
                    // The callback fires only after loadPixels and the bitmap release, so a
                    // listener hearing onDownloaded finds the bitmap already cleared from the
                    // media.
                    if ( callback != null ) {
                        callback.onDownloaded ( media );
                    }
                } catch ( Exception e ) {
                    if ( callback != null ) {
                        callback.onDownloadFailed ( media );
                    }
                }
        }
    }

    @Override
    protected void onProgressUpdate ( Object[] progress ) { super.onProgressUpdate ( progress ); }

    public interface ImageDownloadCallback {
        void onDownloaded ( MODELMedia media );

        void onDownloadFailed ( MODELMedia media );
    }
}
