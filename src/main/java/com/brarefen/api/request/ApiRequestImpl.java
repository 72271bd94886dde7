/*
 * Implements EventSender by building a new request object for each call and handing it the stored
 * credentials, listener and transport. flush fetches the user keys and send fetches feed metadata,
 * and both answer through the listener.
 */
package com.brarefen.api.request;

import com.brarefen.a.callbacks.ApiCallback;
import com.brarefen.a.callbacks.EventSender;
import com.brarefen.a.callbacks.RequestSender;

/**
 * implementation for {@link EventSender};
 * provides the real interface-calling methods;
 *
 * */

public class ApiRequestImpl implements EventSender {

    private String clientId;
    private String licenseKey;
    private String accessCode;
    private ApiCallback listener;
    private RequestSender transport;

    public ApiRequestImpl(String clientId, String licenseKey, String marketId, ApiCallback listener, RequestSender transport) {
        this.clientId = clientId;
        this.licenseKey = licenseKey;
        // The marketId argument is stored as the access code, which BaseRequest later sends as the
        // x-access-code header.
        this.accessCode = marketId;
        this.listener = listener;
        this.transport = transport;

    }

    @Override
    public void flush() {

        new UserKeysRequest(this.clientId, this.licenseKey, this.accessCode, this.listener, this.transport).requestUserKeys();
    }

    @Override
    public void send(String feedsId, String lat, String longt) {
        new MetadataRequest(this.clientId, this.licenseKey, this.accessCode, this.listener, this.transport).requestMetadata(feedsId, lat, longt);

    }

}
