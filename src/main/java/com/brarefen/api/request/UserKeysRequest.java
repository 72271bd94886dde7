/*
 * Requests the server keys for the user and copies them into an AgencyData that the listener
 * receives as the result data. It uses the same two-step status check as the metadata request, and
 * after that the data object is required. Each of its agency, aws, vuforia and flurry sections is
 * read in its own try block, so a missing or malformed section leaves only its own fields unset.
 * Any other failure reports ErrorCode.UNKNOWN, and the listener is called once per response
 * whether or not parsing ran.
 */
package com.brarefen.api.request;

import com.brarefen.a.callbacks.ApiCallback;
import com.brarefen.a.callbacks.JsonCallback;
import com.brarefen.a.callbacks.RequestSender;
import com.brarefen.media.AgencyData;
import com.brarefen.media.StatusResult;
import com.brarefen.a.util.Logger;

import org.json.JSONObject;

/**
 * inner impl for specified REST-interface methodcall;
 * 
 * */

final class UserKeysRequest extends BaseRequest {
	
	/* paths */
    private final String serverKeysPath = "/v3.0/serverkeys/users";
    private final String usersPath = "/v3.0/users";
	
    UserKeysRequest(final String clientId, final String licenseKey, final String accessCode, final ApiCallback listener, final RequestSender transport) {
        super(clientId, licenseKey, accessCode, listener, transport);
    }

    final void requestUserKeys() {

        // Sends the fixed server keys path with no per-call parts; the headers from BaseRequest
        // carry the license key and access code.
        transport.request(1, clientId, serverKeysPath, headers, params, RequestSender.typeFirst, new JsonCallback() {
        	
            @Override
            public final void onResponse(int requestType, StatusResult statusResult, JSONObject jsonObject) {

            	if (statusResult.isOk()) { 
            		
            		try {
                        // The reply's error field, "0" when absent, replaces the transport code
                        // before the second check.
                        statusResult.setCode(getStringOrDefault(jsonObject, "error", "0"));
                        statusResult.setMessage(getString(jsonObject, "message"));

                        if (statusResult.isOk()) {

                            // Unlike the sections below, data is read with getJSONObject directly,
                            // so a missing data object throws to the outer catch and yields
                            // UNKNOWN.
                            JSONObject dataObject = jsonObject.getJSONObject("data");

                            // The license key this request was built with is passed to the
                            // AgencyData.
                            AgencyData data = new AgencyData(licenseKey);

                            try {
                                JSONObject obj = dataObject.getJSONObject("agency");
                                data.setAgencyId(getString(obj, "id"));

                                JSONObject nameObject = obj.getJSONObject("name");
                                // Joins first and last with a space and trims, so a missing last
                                // name gives just the first; if the name object itself is missing,
                                // the agency id set above is kept.
                                data.setAgencyName((getString(nameObject, "first") + " " + getString(nameObject, "last")).trim());

                            } catch (Exception ignored) {
                            }

                            try {
                                JSONObject obj = dataObject.getJSONObject("aws");

                                data.setAwsAccessKey(getString(obj, "accessKey"));
                                data.setAwsSecretKey(getString(obj, "secretKey"));
                                data.setAwsBucketName(getString(obj, "bucketName"));

                            } catch (Exception ignored) {
                            }


                            try {
                                // serverKeys is read before clientKeys, so a missing clientKeys
                                // keeps the server keys already stored.
                                JSONObject obj = dataObject.getJSONObject("vuforia");

                                JSONObject serverKeysObject = obj.getJSONObject("serverKeys");
                                data.setVuforiaServerAccessKey(getString(serverKeysObject, "accessKey"));
                                data.setVuforiaServerSecretKey(getString(serverKeysObject, "secretKey"));

                                JSONObject clientKeysObject = obj.getJSONObject("clientKeys");
                                data.setVuforiaClientAccessKey(getString(clientKeysObject, "accessKey"));
                                data.setVuforiaClientSecretKey(getString(clientKeysObject, "secretKey"));
                                data.setVuforiaLicenseKey(getString(clientKeysObject, "licenseKey"));

                            } catch (Exception ignored) {
                            }


                            try {
                                JSONObject flurryObject = dataObject.getJSONObject("flurry");
                                // Only the android entry of the flurry object is used.
                                data.setFlurryKey(getString(flurryObject, "android"));

                            } catch (Exception ignored) {
                            }

                            statusResult.setData(data);
                        }

                    } catch (Exception e) {
                    	
                        Logger.logError(e);
                        statusResult.setCode(ErrorCode.UNKNOWN.getCode());
                        statusResult.setMessage(ErrorCode.UNKNOWN.getMessage());
                    }
            		
            		
            	}

                listener.onRequestCompleted(requestType, statusResult, null);

            }

        });
    }

	
}
