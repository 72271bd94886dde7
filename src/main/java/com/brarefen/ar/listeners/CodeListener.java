package com.brarefen.ar.listeners;

/**
 * Callback carrying a single int code.
 */
public interface CodeListener
{
    void onCode( int code );
}
