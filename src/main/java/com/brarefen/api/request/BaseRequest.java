/*
 * Holds what every request needs: the credentials, the transport, the listener, a header map
 * filled from the credentials and an empty parameter map, all filled in the constructor. Its
 * static helpers read JSON fields without throwing. They log the missing key and return a
 * fallback, so subclasses can parse partial responses field by field.
 */
package com.brarefen.api.request;

import com.brarefen.a.callbacks.ApiCallback;
import com.brarefen.a.callbacks.RequestSender;
import com.brarefen.a.util.Logger;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * base class for Request holders;
 *
 * */
class BaseRequest {

    /* clientId value */
    protected String clientId;

    /* licenseKey value */
    protected String licenseKey;

    /* accessCode value */
    protected String accessCode;

    /* RequestSender object */
    protected RequestSender transport;

    /* headers for request */
    protected HashMap<String, String> headers;

    /* params for request */
    protected HashMap<String, Object> params;

    /* callback interface for response data */
    protected ApiCallback listener;

    /* error code and message values */
    protected enum ErrorCode {

        /**
         * The only error code; subclasses report it when parsing a response throws.
         */
        UNKNOWN(1, "Unknown error occured");

        private int code;
        private String message;

        ErrorCode(int code, String message) {
            this.code = code;
            this.message = message;
        }

        /**
         * Returns the code as a decimal string, "1" for UNKNOWN, because StatusResult.setCode
         * takes a String.
         */
        public final String getCode() { return ""+code; }
        public final String getMessage() { return message; }

    }

    protected BaseRequest(String clientId, String licenseKey, String accessCode, ApiCallback listener, RequestSender transport) {

        this.clientId = clientId;
        this.licenseKey = licenseKey;
        this.accessCode = accessCode;
        this.listener = listener;
        this.transport = transport;

        headers = new HashMap<>();
        // A null credential adds no header at all rather than an empty one.
        if (licenseKey!=null) {
        headers.put("x-license-key", licenseKey);
        }

        if (accessCode!=null) {
            headers.put("x-access-code", accessCode);
        }

        params = new HashMap<>();

    }

    protected static String getString(JSONObject jsonObject, String key) {
        return getStringOrDefault(jsonObject, key, "");
    }

    /**
     * Any failure, such as a missing key or a null jsonObject, yields defaultValue. A present key
     * is turned into text with toString, so numbers come back in decimal form and a JSON null
     * comes back as the text "null".
     */
    protected static String getStringOrDefault(JSONObject jsonObject, String key, String defaultValue) {
        try {
            return jsonObject.get(key).toString();

        } catch (Exception e) {
            Logger.log("While JSON Parsing, key named \"" + key + "\"  not found");
        }
        return defaultValue;
    }

    /**
     * Returns an empty JSONObject instead of null, so chained getString calls on the result fall
     * back to their defaults.
     */
    protected static JSONObject getJsonObject(JSONObject jsonObject, String key) {
        try {
            return jsonObject.getJSONObject(key);

        } catch (Exception e) {
            Logger.log("While JSON Parsing, key named \"" + key + "\"  not found");
        }
        return new JSONObject();
    }

    protected static JSONArray getJsonArray(JSONObject jsonObject, String key) {
        try {
            return jsonObject.getJSONArray(key);

        } catch (Exception e) {
            Logger.log("While JSON Parsing, key named \"" + key + "\"  not found");
        }
        return new JSONArray();
    }

}
