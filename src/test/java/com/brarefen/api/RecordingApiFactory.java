package com.brarefen.api;

import com.brarefen.a.callbacks.ApiCallback;
import com.brarefen.a.callbacks.EventSender;
import com.brarefen.api.request.ApiRequestImpl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Records the callback of every request that the code makes through ApiFactory, then makes the
 * request as ApiFactory does, so a test can answer the licence check's callback itself.
 */
@Implements(ApiFactory.class)
public class RecordingApiFactory {
    public static final List<ApiCallback> callbacks = new CopyOnWriteArrayList<>();

    @Implementation
    public static EventSender create(String clientId, String licenseKey, String accessCode, ApiCallback listener) {
        callbacks.add(listener);
        return new ApiRequestImpl(clientId, licenseKey, accessCode, listener, RequestDispatcher.create());
    }
}
