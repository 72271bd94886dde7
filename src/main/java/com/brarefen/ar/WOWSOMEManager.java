/*
 * Static entry point for hosts; each call builds a separate delegate with its own fragment and
 * listener list.
 */
package com.brarefen.ar;

import android.content.Context;
import android.support.annotation.Keep;

@Keep
public class WOWSOMEManager
{
    private WOWSOMEManager() {}

    public static LibARWOWSOMEDelegate getLibWOWSOME( Context context, String agencyId,String agencyName )
    {
        return new ARWOWSOMEDelegateImpl( context, agencyId,agencyName );
    }
}
