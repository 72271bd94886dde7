/*
 * Callback carrying a single integer value.
 */
package com.brarefen.ar.listeners;

public interface IntListener
{
    void onValue( int value );
}
