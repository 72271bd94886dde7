/*
 * Lazily builds one Retrofit-backed ApiService and shares it; getInstance is synchronized so two
 * threads calling it at once still get a single client.
 */
package com.soldaren.reveye.retrofit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;

/**
 * One Retrofit client for the process. Its callbacks run on the main thread.
 */
public class RetrofitClient {

    private static RetrofitClient instance;
    private final ApiService apiService;

    private RetrofitClient() {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        apiService = new Retrofit.Builder()
                .baseUrl("https://api.feeds.example/")
                .callbackExecutor(mainThread::post)
                .build()
                .create(ApiService.class);
    }

    public static synchronized RetrofitClient getInstance(Context context) {
        if (instance == null) {
            instance = new RetrofitClient();
        }
        return instance;
    }

    public ApiService getApiService() {
        return apiService;
    }
}
