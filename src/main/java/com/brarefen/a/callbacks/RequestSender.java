package com.brarefen.a.callbacks;

import com.brarefen.network.service.ApiCallbacks;

import java.util.HashMap;

public interface RequestSender
{
    /**
     * Shortcuts to the ApiCallbacks request types, so implementers can name them without that
     * prefix.
     */
    ApiCallbacks.RequestMode typeGet = ApiCallbacks.TYPE_GET;
    ApiCallbacks.RequestMode typePost = ApiCallbacks.TYPE_POST;
    ApiCallbacks.RequestMode typePut = ApiCallbacks.TYPE_PUT;
    ApiCallbacks.RequestMode typeDelete = ApiCallbacks.TYPE_DELETE;

    void request( int requestType, String baseUrl, String requestPath, HashMap< String, String > headers, HashMap< String, Object > params, ApiCallbacks.RequestMode requestMode, JsonCallback jsonCallback );
}
