/*
 * Builds a Retrofit client for Amplitude's HTTP API with one form-encoded POST that sets user
 * properties for an API key.
 */
package com.miritec.android.core.network;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class AmplitudePlatform {
    private static final String BASE_URL = "https://api.amplitude.com/";
    private static final String IDENTIFY_URL = "identify";

    public interface Api {
        /**
         * IDENTIFY_URL has no leading slash, so Retrofit resolves it under BASE_URL, which ends in
         * a slash.
         */
        @FormUrlEncoded
        @POST(IDENTIFY_URL)
        Call<Void> setUserProperties(@Field("api_key") String amplitudeApiKey, @Field("identification") JSONObject identificationJson);
    }

    /**
     * Each call builds a new OkHttpClient and Retrofit. No converter factory is added, so the
     * JSONObject field is sent as its toString() text, and the Void response needs no body
     * parsing.
     */
    static public Api createAmplitudeInterface() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(builder.build())
                .build();
        return retrofit.create(Api.class);
    }
}
