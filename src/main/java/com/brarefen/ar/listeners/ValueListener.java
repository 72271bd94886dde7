/*
 * Callback told when an integer value changes.
 */
package com.brarefen.ar.listeners;

public interface ValueListener
{
    void onChange( int value );
}
