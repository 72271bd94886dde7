/*
 * Adapts Retrofit's two callback paths to the two abstract hooks. A 2xx answer is parsed as a JSON
 * object and passed to onSuccess; a non-2xx answer, a body that cannot be read or parsed, or a
 * transport failure ends in onError.
 */
package com.soldaren.reveye.retrofit;

import android.content.Context;

import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Turns a Retrofit answer into onSuccess with the JSON body, or onError with the HTTP code (0 when
 * no answer came) and a message.
 */
public abstract class ApiCallback implements Callback<ResponseBody> {

    protected Context context;

    public ApiCallback(Context context) {
        this.context = context;
    }

    protected abstract void onSuccess(int code, JSONObject data);

    protected abstract void onError(int code, String message);

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
            if (!response.isSuccessful()) {
                ResponseBody error = response.errorBody();
                // The server's error body text is preferred; the status message is used only when
                // there is no error body.
                onError(response.code(), error == null ? response.message() : error.string());
                return;
            }
            JSONObject data = new JSONObject(response.body().string());
            onSuccess(response.code(), data);
        } catch (Exception e) {
            onError(response.code(), String.valueOf(e.getMessage()));
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        onError(0, String.valueOf(t.getMessage()));
    }
}
