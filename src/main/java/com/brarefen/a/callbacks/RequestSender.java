/*
 * Contract for sending a request with an action, key, headers and body data in a chosen mode,
 * answered through a JsonCallback; the four constants re-export the ApiCallbacks modes for
 * callers.
 */
package com.brarefen.a.callbacks;

import com.brarefen.network.service.ApiCallbacks;

import java.util.HashMap;

public interface RequestSender
{
    ApiCallbacks.RequestMode typeFirst = ApiCallbacks.TYPE_FIRST;
    ApiCallbacks.RequestMode typeSecond = ApiCallbacks.TYPE_SECOND;
    ApiCallbacks.RequestMode typeThird = ApiCallbacks.TYPE_THIRD;
    ApiCallbacks.RequestMode typeFourth = ApiCallbacks.TYPE_FOURTH;

    void request( int type, String action, String key, HashMap< String, String > headers, HashMap< String, Object > data, ApiCallbacks.RequestMode requestType, JsonCallback jsonCallback );
}
