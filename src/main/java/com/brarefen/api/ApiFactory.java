/*
 * Builds the public EventSender: it switches the Logger to debug mode and wraps the three
 * credentials and the callback in an ApiRequestImpl backed by a fresh RequestDispatcher.
 */
package com.brarefen.api;

import com.brarefen.a.callbacks.ApiCallback;
import com.brarefen.a.callbacks.EventSender;
import com.brarefen.a.util.Logger;
import com.brarefen.api.request.ApiRequestImpl;

/**
 * static factory for {@link EventSender};
 *
 * */
public class ApiFactory {
    public static EventSender create(String clientId, String licenseKey, String accessCode, ApiCallback listener){
        Logger.setDebugEnabled(true);
        return new ApiRequestImpl(clientId, licenseKey, accessCode, listener, RequestDispatcher.create());
    }
}
