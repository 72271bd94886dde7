/*
 * Sends one blocking HTTP request through HttpURLConnection and reports the outcome to a
 * ServiceCallback on the calling thread. execute puts params in the query (through query) for GET
 * and DELETE, or in a JSON body for POST and PUT. It then reads the success or error stream
 * through read and parses a non-empty body as JSON. No state is kept between calls.
 */
package com.brarefen.network.service;

import com.brarefen.a.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The HTTP transport under the request layer: one blocking request on HttpURLConnection that
 * calls back on the calling thread.
 */
public class ApiCallbacks
{
    /** How a request is sent: GET and DELETE carry the params in the query, POST and PUT as a JSON body. */
    public enum RequestMode { GET, POST, PUT, DELETE }

    /**
     * Other names for the same four enum values, so TYPE_SECOND and RequestMode.POST are
     * interchangeable as mode.
     */
    public static final RequestMode TYPE_FIRST = RequestMode.GET;
    public static final RequestMode TYPE_SECOND = RequestMode.POST;
    public static final RequestMode TYPE_THIRD = RequestMode.PUT;
    public static final RequestMode TYPE_FOURTH = RequestMode.DELETE;

    /** The code reported when the request succeeded. */
    public static final int CODE_OK = 0;
    /** The code reported when the server could not be reached or the connection broke. */
    public static final int CODE_NETWORK_ERROR = -1;
    /** The code reported when a successful answer's body was not JSON. */
    public static final int CODE_PARSE_ERROR = -2;

    /**
     * Serves as both the connect and the read timeout; the read timeout limits each blocking read,
     * not the whole response.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    /**
     * requestType is only handed back to the callback. The code is 0 for a 2xx, -2 for a 2xx whose
     * body is not JSON, -1 for any IOException, and otherwise the HTTP status. For example, a 404
     * with body {"e":1} reports 404 with that object, and a 204 with no body reports 0 with null.
     */
    public void execute( int requestType, String baseUrl, String requestPath, HashMap< String, String > headers,
                         HashMap< String, Object > params, RequestMode mode, ServiceCallback callback )
    {
        int code;
        JSONObject json = null;
        HttpURLConnection connection = null;
        try
        {
            boolean hasBody = mode == RequestMode.POST || mode == RequestMode.PUT;
            String url = baseUrl + requestPath;
            if ( !hasBody && params != null && !params.isEmpty() )
            {
                // A path "/items?x=1" with params {a="b c"} ends in "?x=1&a=b+c".
                url += ( url.contains( "?" ) ? "&" : "?" ) + query( params );
            }
            connection = ( HttpURLConnection ) new URL( url ).openConnection();
            connection.setRequestMethod( mode.name() );
            connection.setConnectTimeout( TIMEOUT_MILLIS );
            connection.setReadTimeout( TIMEOUT_MILLIS );
            // Set before the caller's headers, which replace it if they carry Accept.
            connection.setRequestProperty( "Accept", "application/json" );
            if ( headers != null )
            {
                for ( Map.Entry< String, String > header : headers.entrySet() )
                {
                    connection.setRequestProperty( header.getKey(), header.getValue() );
                }
            }
            if ( hasBody )
            {
                // Null params still send the body "{}".
                byte[] body = new JSONObject( params == null ? new HashMap< String, Object >() : params ).toString().getBytes( StandardCharsets.UTF_8 );
                connection.setDoOutput( true );
                // Set after the caller's headers, so it overrides any Content-Type they gave.
                connection.setRequestProperty( "Content-Type", "application/json; charset=utf-8" );
                try ( OutputStream out = connection.getOutputStream() )
                {
                    out.write( body );
                }
            }
            int status = connection.getResponseCode();
            boolean success = status >= 200 && status < 300;
            // getErrorStream may give null when there is no error body; read returns "" for it.
            String text = read( success ? connection.getInputStream() : connection.getErrorStream() );
            try
            {
                json = text.isEmpty() ? null : new JSONObject( text );
                code = success ? CODE_OK : status;
            }
            catch ( JSONException e )
            {
                Logger.logError( e );
                // A non-2xx body that fails to parse keeps its status as the code, with json left
                // null.
                code = success ? CODE_PARSE_ERROR : status;
            }
        }
        catch ( IOException e )
        {
            Logger.logError( e );
            // Covers a malformed URL, refused connections and timeouts; no body was parsed, so
            // json is null.
            code = CODE_NETWORK_ERROR;
        }
        finally
        {
            if ( connection != null )
            {
                // Closes the connection before the callback is called.
                connection.disconnect();
            }
        }
        callback.onResult( requestType, code, json );
    }

    /**
     * Pairs follow the HashMap's unspecified iteration order. A null value becomes the text
     * "null", and {q="a&b"} gives "q=a%26b".
     */
    private static String query( HashMap< String, Object > params ) throws UnsupportedEncodingException
    {
        StringBuilder query = new StringBuilder();
        for ( Map.Entry< String, Object > param : params.entrySet() )
        {
            if ( query.length() != 0 )
            {
                query.append( '&' );
            }
            query.append( URLEncoder.encode( param.getKey(), "UTF-8" ) ).append( '=' )
                 .append( URLEncoder.encode( String.valueOf( param.getValue() ), "UTF-8" ) );
        }
        return query.toString();
    }

    private static String read( InputStream in ) throws IOException
    {
        if ( in == null )
        {
            return "";
        }
        try ( InputStream stream = in )
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[ 8192 ];
            for ( int n; ( n = stream.read( buffer ) ) != -1; )
            {
                out.write( buffer, 0, n );
            }
            // Decoded as UTF-8 whatever charset the response declares; the try-with-resources
            // closes the stream it was given.
            return out.toString( "UTF-8" );
        }
    }
}
