package com.brarefen.ar.listeners;

/**
 * onPair carries two ints; onDismiss carries nothing.
 */
public interface DualListener
{
    void onPair( int dismissBucket, int type );
    void onDismiss();
}
