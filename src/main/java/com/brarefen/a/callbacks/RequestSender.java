package com.brarefen.a.callbacks;

import com.brarefen.api.callbacks.ApiCallbacks;

import java.util.HashMap;

public interface RequestSender
{
    /**
     * Shortcuts to the ApiCallbacks request types, so implementers can name them without that
     * prefix.
     */
    ApiCallbacks.RequestType typeFirst = ApiCallbacks.TYPE_FIRST;
    ApiCallbacks.RequestType typeSecond = ApiCallbacks.TYPE_SECOND;
    ApiCallbacks.RequestType typeThird = ApiCallbacks.TYPE_THIRD;
    ApiCallbacks.RequestType typeFourth = ApiCallbacks.TYPE_FOURTH;

    void request( int type, String action, String key, HashMap< String, String > headers, HashMap< String, Object > data, ApiCallbacks.RequestType requestType, JsonCallback jsonCallback );
}
