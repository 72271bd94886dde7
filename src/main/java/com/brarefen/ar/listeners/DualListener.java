package com.brarefen.ar.listeners;

/**
 * Told by the renderer when its GL surface is created and when the surface size changes.
 */
public interface DualListener
{
    void onSurfaceChanged( int width, int height );
    void onSurfaceCreated();
}
