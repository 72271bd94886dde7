/*
 * Contract for sending events made of a category, an action and a label, and for flushing them.
 */
package com.brarefen.a.callbacks;

public interface EventSender
{
    void send( String category, String action, String label );
    void flush();
}
