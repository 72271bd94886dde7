/*
 * Asks the share endpoint for a shareable URL for one feed, sending the license key from app
 * settings as a header. It then hands that URL as plain text to the system share chooser. The
 * ShareCallback gets onSuccess once the chooser has been launched. It gets onFailure when the
 * request errors, the response has no usable URL, or the chooser cannot be started.
 */
package com.soldaren.reveye.controllers.loaders;

import android.content.Context;
import android.content.Intent;

import com.soldaren.reveye.controllers.AppDelegate;
import com.soldaren.reveye.retrofit.ApiCallback;
import com.soldaren.reveye.retrofit.RetrofitClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ShareHelper {

    private Context context;
    private String feedId;
    private ShareCallback callback;

    private AppDelegate.AppSettings settings;

    public ShareHelper(Context context, String feedId) {
        this.context = context;
        this.feedId = feedId;
        this.settings = AppDelegate.getInstance().getSettings();
    }

    /**
     * Success here means the chooser activity started, not that the user actually completed a
     * share.
     */
    private void shareText(String text) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, "" + text);
            intent.setType("text/plain");
            this.context.startActivity(Intent.createChooser(intent, "Share using"));
        } catch (Exception e ) {
            if ( callback != null ) {
                callback.onFailure();
            }
            return;
        }

        if ( callback != null ) {
            callback.onSuccess();
        }
    }

    /**
     * Sends feedID with the x-license-key header from settings. Only a non-empty data.url leads to
     * sharing; anything else reaches the listener's onFailure.
     */
    public void share( final ShareCallback listener ){
        // Kept in the field so shareText, running later in the response callback, can report the
        // outcome.
        callback = listener;

        Map<String, String> headers = new HashMap<>();
        Map<String, String> params = new HashMap<>();

        headers.put("x-license-key", settings.getLicenseKey());
        params.put("feedID", this.feedId);

        try {
            // The request runs asynchronously through enqueue. An exception thrown while building
            // the call is only printed, and the listener is never told.
            RetrofitClient.getInstance(this.context).getApiService().postMethod("https://api.vendor.example/v3.0/share/", headers, params)
                    .enqueue(new ApiCallback(context) {
                        @Override
                        protected void onError(int code, String message) {
                            listener.onFailure();
                        }

                        @Override
                        protected void onSuccess(int code, JSONObject data) {
                            // optString gives an empty string when url is missing, so a missing
                            // URL and an empty one both end in onFailure.
                            String url = data.optJSONObject("data").optString("url");
                            if ( ! url.isEmpty() ) {
                                shareText(url);
                            } else {
                                listener.onFailure();
                            }
                        }

                    });
        } catch (Exception e ) {
            e.printStackTrace();
        }
    }

    public interface ShareCallback {
        void onSuccess();
        void onFailure();
    }
}
