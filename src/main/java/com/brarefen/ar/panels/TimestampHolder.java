/*
 * Holds one process-wide mutable timestamp, starting at zero.
 */
package com.brarefen.ar.panels;

public final class TimestampHolder {
    public static long timestamp = 0;
}
