package com.brarefen.ar.listeners;

/**
 * Callback carrying a progress percentage.
 */
public interface ProgressListener
{
    void onProgress( int progress );
}
