/*
 * Callback receiving a request's integer status, its StatusResult and the raw response string.
 */
package com.brarefen.a.callbacks;

import com.brarefen.media.StatusResult;

public interface ApiCallback
{
    void onRequestCompleted( int status, StatusResult networkResult, String response );
}
