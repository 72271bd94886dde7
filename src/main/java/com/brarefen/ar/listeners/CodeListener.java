package com.brarefen.ar.listeners;

/**
 * Callback carrying the adapter position of the tapped item.
 */
public interface CodeListener
{
    void onCode( int position );
}
