package com.brarefen.network.service;

import org.json.JSONObject;

/**
 * Receives the result of one HTTP request: the request type it was sent with, code 0 on success
 * (otherwise the HTTP status or one of the ApiCallbacks error codes) and the parsed body, if any.
 */
public interface ServiceCallback
{
    void onResult( int requestType, int requestCode, JSONObject jsonObject );
}
