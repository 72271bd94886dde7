/*
 * Fetches a higher-resolution image for one media item in the background and hands its pixels to
 * that item's texture data on the main thread. doInBackground downloads getHigherVersionURL into
 * memory and decodes it into a bitmap stored on the media. onPostExecute then passes the pixels to
 * the texture data, adds the bitmap's byte count to the media size and releases the bitmap.
 * Failures along the way go to the FailureCallback, if one was given.
 */
package com.brarefen.ar.controllers.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.brarefen.ar.controllers.ApiConfig;
import com.brarefen.ar.models.MODELMedia;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public final class HigherImageTask
        extends AsyncTask {
    private final String       logTag;
    private       ApiConfig    apiConfig;
    private       FailureCallback callback;

    public HigherImageTask ( ApiConfig apiConfig, FailureCallback callback ) {
        logTag = "HLPRHigherImage";
        this.apiConfig = apiConfig;
        this.callback = callback;
    }

    /**
     * Only the first media is used. No timeouts are set here, and an unknown content length does
     * not abort the download; it only suppresses progress updates.
     */
    private MODELMedia downloadHigherImage ( MODELMedia... medias ) {
        if ( medias != null && medias.length != 0 ) {
            MODELMedia media = medias[ 0 ];
            HttpURLConnection conn = null;
            try {
                URL downloadUrl = new URL ( media.getHigherVersionURL () );
                conn = ( HttpURLConnection ) downloadUrl.openConnection ();
                conn.setDoInput ( true );
                conn.connect ();
                int size = conn.getContentLength ();
                InputStream is = conn.getInputStream ();
                byte[] buffer = new byte[ 8192 ];
                ByteArrayOutputStream outStream = new ByteArrayOutputStream ();
                long downloaded = 0;
                int count;
                while ( ( count = is.read ( buffer, 0, buffer.length ) ) != -1 ) {
                    downloaded += count;
                    // Percentage of the known length, computed in long so large files do not
                    // overflow; 4096 of 8192 bytes gives 50.
                    if ( size > 0 )
                        publishProgress ( new Integer[]{ Integer.valueOf ( ( int ) ( downloaded * 100 / size ) ) } );
                    outStream.write ( buffer, 0, count );
                }
                byte[] data = outStream.toByteArray ();
                Bitmap bitmap = BitmapFactory.decodeByteArray ( data, 0, data.length );
                is.close ();
                outStream.close ();
                media.setBitmap ( bitmap );
                return media;
            } catch ( Exception e ) {
                Log.e ( logTag, "Image download failed " + e.getLocalizedMessage () );
                e.printStackTrace ();
                if ( conn != null )
                    conn.disconnect ();
                if ( callback != null )
                    callback.onFailed ();
            }
        } else if ( callback != null )
            callback.onFailed ();
        return null;
    }

    @Override
    protected Object doInBackground ( Object[] urls ) {
        // Arrays.copyOf retypes the Object[] parameters as MODELMedia[]; an argument that is not a
        // MODELMedia throws ArrayStoreException here.
        return downloadHigherImage ( Arrays.copyOf ( urls, urls.length, MODELMedia[].class ) );
    }

    @Override
    protected void onPostExecute ( Object result ) {
        {
            MODELMedia media = ( MODELMedia ) result;
            Log.e ( "Download Progress", "Downloaded" );
            // If decoding produced no bitmap, the calls on it below throw and the failure callback
            // runs instead.
            if ( media != null )
                try {
                    Bitmap bitmap = media.getBitmap ();
                    int w = bitmap.getWidth (), h = bitmap.getHeight ();
                    int[] pix = new int[ w * h ];
                    bitmap.getPixels ( pix, 0, w, 0, 0, w, h );
                    // Size grows by the decoded bitmap's byte count; for example, a 1024 x 512
                    // bitmap at 4 bytes per pixel adds 2,097,152.
                    media.setSize ( media.getSize () + bitmap.getByteCount () );
                    media.getTextureData ().loadPixels ( pix, w, h );
                    if ( media.getTextureData () != null )
                        media.getTextureData ().setWillRefresh ( false );
                    // The bitmap is recycled and then cleared from the media after its pixels were
                    // passed to loadPixels; errors from recycle are swallowed.
                    try {
                        bitmap.recycle ();
                    } catch ( Exception e ) {}
                    media.setBitmap ( null );
                } catch ( Exception e ) {
                    if ( callback != null )
                        callback.onFailed ();
                }
        }
    }

    @Override
    protected void onProgressUpdate ( Object[] progress ) { super.onProgressUpdate ( progress ); }

    public static interface FailureCallback {
        void onFailed ();
    }
}
