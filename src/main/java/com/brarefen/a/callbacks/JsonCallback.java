/*
 * Callback receiving a request's integer status, its StatusResult and the response parsed as a
 * JSONObject.
 */
package com.brarefen.a.callbacks;

import com.brarefen.media.StatusResult;

import org.json.JSONObject;

public interface JsonCallback
{
    void onResponse( int status, StatusResult networkResult, JSONObject response );
}
