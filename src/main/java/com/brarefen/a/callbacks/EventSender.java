package com.brarefen.a.callbacks;

/**
 * Starts the AR service's requests: send starts the metadata request for a feed (with the
 * latitude and longitude, when given), flush starts the user-keys request.
 */
public interface EventSender
{
    void send( String feedId, String latitude, String longitude );
    void flush();
}
