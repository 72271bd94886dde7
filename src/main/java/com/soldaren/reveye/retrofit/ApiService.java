/*
 * Retrofit interface whose methods return the raw ResponseBody, which the caller's callback
 * parses; each method takes an @Url argument, so the URL passed in each call decides the address.
 */
package com.soldaren.reveye.retrofit;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The feed and share requests; every call names its full URL.
 */
public interface ApiService {

    @GET
    Call<ResponseBody> getFeeds(@Url String url, @Header("x-license-key") String licenseKey,
                                @Query("limit") String pageSize, @Query("cursor") String cursor);

    @FormUrlEncoded
    @POST
    Call<ResponseBody> postMethod(@Url String url, @HeaderMap Map<String, String> headers,
                                  @FieldMap Map<String, String> params);
}
