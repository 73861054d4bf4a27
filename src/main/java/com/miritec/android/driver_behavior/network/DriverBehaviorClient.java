/*
 * Builds the Retrofit client for the drive-analysis API. An OkHttp client gets a response logger,
 * the base interceptors, an auth interceptor and the network manager's interceptor. Retrofit pairs
 * that client with a base URL chosen from app config and feature flags, a Gson carrying the shared
 * remote adapters, and an RxJava2 call adapter; getApi returns the result.
 */
package com.miritec.android.driver_behavior.network;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core.network.Life360PlatformBase;
import com.miritec.android.core.network.NetworkManager;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.AppConfig;
import com.miritec.model_store.base.remotestore.RemoteGsonAdapters;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DriverBehaviorClient extends Life360PlatformBase {
    private DriverBehaviorApi api;

    public DriverBehaviorClient(Context context) {
        // Application interceptors added to this builder run in the order they are added.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new Life360PlatformBase.ResponseLoggerInterceptor(context));
        super.addBaseInterceptors(context, builder);
        // networkManager must be set before its interceptor is added two lines below.
        this.networkManager = new NetworkManager(context);
        builder.addInterceptor(createAuthInterceptor(context));
        builder.addInterceptor(this.networkManager.getInterceptor());
        // The trailing slash is required because Retrofit rejects a base URL that does not end in
        // one.
        this.api = new Retrofit.Builder().baseUrl(resolveBaseUrl(context) + "/")
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create(createGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(DriverBehaviorApi.class);
    }

    public Interceptor createAuthInterceptor(Context context) {
        return new DriverBehaviorAuthInterceptor(context);
    }

    protected static String resolveBaseUrl(Context context) {
        String baseUrl = AppConfig.apiBaseUrl;
        // The cloudFront feature on any circle switches to the alternate base URL.
        if (Features.isEnabledForAnyCircle(context, "cloudFront")) {
            baseUrl = AppConfig.cloudFrontApiBaseUrl;
        }
        // Debug builds let a stored preference override the URL. A value ending in /v3, such as
        // host/v3, splits into one part and becomes host, while a value with /v3 in the middle
        // splits into more parts and is kept whole.
        if (AppConfig.debugBuild) {
            baseUrl = SettingsProvider.getString(context, "pref_key_debug_api_url", baseUrl);
            String[] parts = baseUrl.split("/v3");
            if (parts.length == 1) {
                baseUrl = parts[0];
            }
        }
        return baseUrl;
    }

    public static Gson createGson() {
        GsonBuilder builder = new GsonBuilder();
        RemoteGsonAdapters.registerAdapters(builder);
        // Adds a deserializer for primitive boolean fields alongside the shared adapters.
        builder.registerTypeAdapter(Boolean.TYPE, new RemoteGsonAdapters.BooleanDeserializer());
        return builder.create();
    }

    private static class DriverBehaviorAuthInterceptor extends AuthInterceptorBase {
        DriverBehaviorAuthInterceptor(Context context) {
            super(context);
        }

        @Override
        public boolean shouldUseBasicAuth(String method, String url) {
            // Answers false for every method and URL.
            return false;
        }
    }

    public DriverBehaviorApi getApi() {
        return this.api;
    }
}
