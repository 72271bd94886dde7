/*
 * Static debug logger that prints stack traces and messages to standard output only while the
 * shared flag is on; the flag starts false, so nothing prints until setDebugEnabled(true).
 */
package com.brarefen.a.util;

public class Logger
{
    private static boolean debugEnabled;

    public static void logError( Exception e )
    {
        if ( debugEnabled )
        {
            e.printStackTrace();
        }
    }

    public static void log( String message )
    {
        if ( debugEnabled )
        {
            System.out.println(message);
        }
    }

    public static void setDebugEnabled( boolean enabled )
    {
        debugEnabled = enabled;
    }
}
