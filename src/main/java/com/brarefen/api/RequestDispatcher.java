/*
 * Adapts the ApiCallbacks service to the RequestSender interface: request hands its arguments to
 * the service unchanged, then turns the service's integer result code into a StatusResult and
 * passes it, with the raw JSON, to the caller's JsonCallback. The service lives in one mutable
 * field. It is fetched from ServiceProvider at creation, cleared when a response arrives and
 * fetched again by the next request.
 */
package com.brarefen.api;

import com.brarefen.a.callbacks.JsonCallback;
import com.brarefen.a.callbacks.RequestSender;
import com.brarefen.network.ServiceProvider;
import com.brarefen.network.service.ApiCallbacks;
import com.brarefen.network.service.ServiceCallback;
import com.brarefen.media.StatusResult;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * wrapper for {@link com.brarefen.network.service.ApiCallbacks} to make it more universal;
 *
 * */

final class RequestDispatcher implements RequestSender {

    /**
     * Shared by every request made through this dispatcher; it is null between a response and the
     * next request.
     */
    private ApiCallbacks service;

    private RequestDispatcher(final ApiCallbacks service) {
        this.service = service;
    }

    /* creates dispatcher */
    static RequestSender create(){
        final ApiCallbacks service = ServiceProvider.getService();
        return new RequestDispatcher(service);
    }

    @Override
    public final void request(final int requestType, final String clientId, final String requestPath, final HashMap<String, String> headers,
                              HashMap<String, Object> params, final ApiCallbacks.RequestMode requestMode,
                              final JsonCallback jsonCallback) {

        /* a sender used again after a response gets the service back */
        if (service == null) {
            service = ServiceProvider.getService();
        }
        service.execute(requestType, clientId, requestPath, headers, params, requestMode, new ServiceCallback() {

            @Override
            public final void onResult(int requestType, int requestCode, JSONObject jsonObject) {
                // The numeric code becomes its decimal string, so 200 becomes "200", which is the
                // form StatusResult is built from.
                final StatusResult statusResult = new StatusResult(String.valueOf(requestCode));
                jsonCallback.onResponse(requestType, statusResult, jsonObject);
                /* releases the service once the response has arrived */
                service = null;
            }

        });
    }

}
