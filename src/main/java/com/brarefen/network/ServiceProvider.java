package com.brarefen.network;

import com.brarefen.network.service.ApiCallbacks;

/**
 * Hands out the HTTP service that the request layer sends through.
 */
public final class ServiceProvider
{
    private ServiceProvider() {
    }

    public static ApiCallbacks getService()
    {
        return new ApiCallbacks();
    }
}
