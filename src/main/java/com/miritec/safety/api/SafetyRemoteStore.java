/*
 * Builds the SafetyApi client once, in the constructor. It combines an OkHttp client carrying an
 * auth interceptor and then a response logger, a Gson converter from the base class's createGson,
 * and the RxJava 2 call adapter.
 */
package com.miritec.safety.api;

import android.content.Context;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.miritec.android.core.network.Life360PlatformBase;
import com.miritec.model_store.base.remotestore.RemoteApiClient;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SafetyRemoteStore extends RemoteApiClient {

    private SafetyApi api;

    public SafetyRemoteStore(Context ctx, boolean isDebug) {
        super(ctx, isDebug);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(new AuthInterceptor(ctx));
        httpClient.addInterceptor(new Life360PlatformBase.ResponseLoggerInterceptor(ctx));

        // Retrofit rejects a base URL without a trailing slash, so one is appended. The relative
        // v3/ and v4/ paths then resolve beneath it.
        api = new Retrofit.Builder()
                .baseUrl(getBaseUrl2(ctx) + "/")
                .client(httpClient.build())
                .addConverterFactory(GsonConverterFactory.create(createGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(SafetyApi.class);
    }

    public SafetyApi getSafetyApi() {
        return api;
    }

    private class AuthInterceptor extends Life360PlatformBase.AuthInterceptorBase {

        AuthInterceptor(Context context) {
            super(context);
        }

        /**
         * Answers false for any URL and method this client sends.
         */
        @Override
        public boolean shouldUseBasicAuth(String url, String method) {
            return false;
        }

    }
}
