/*
 * Builds two Retrofit views of LocationApi that share one OkHttp builder. The builder carries the
 * auth interceptor, the response logger and the interceptors added by addBaseInterceptors. The
 * first view targets the general base URL. The second targets a v4 location host chosen by a
 * feature flag. Both use Gson conversion and RxJava 2 call adapters, and are fixed once the
 * constructor returns.
 */
package com.miritec.android.location.network;

import android.content.Context;

import com.google.gson.Gson;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core.network.Life360PlatformBase;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.AppConfig;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LocationApiPlatform extends Life360PlatformBase {
    private LocationApi locationApi;
    private LocationApi locationApiV4;

    public LocationApiPlatform(Context context) {
        // The auth header is read once, at construction, into the inherited field.
        this.authToken = SettingsProvider.getAuthorizationHeader(context);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new AuthInterceptor(context));
        builder.addInterceptor(new ResponseLoggerInterceptor(context));
        addBaseInterceptors(context, builder);
        // Retrofit rejects a base URL that does not end in '/', hence the appended slash;
        // getLocationBaseUrl already ends in /v4/.
        this.locationApi = new Retrofit.Builder().baseUrl(getBaseUrl(context) + "/").client(builder.build()).addConverterFactory(GsonConverterFactory.create(new Gson())).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build().create(LocationApi.class);
        // Calling builder.build() again yields a second client with the same interceptors.
        this.locationApiV4 = new Retrofit.Builder().baseUrl(getLocationBaseUrl(context)).client(builder.build()).addConverterFactory(GsonConverterFactory.create(new Gson())).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build().create(LocationApi.class);
    }

    public LocationApi getLocationApi() {
        return this.locationApi;
    }

    public LocationApi getLocationApiV4() {
        return this.locationApiV4;
    }

    private String getLocationBaseUrl(Context context) {
        // When the flag is on for any circle, labelFive is used as the host; otherwise labelFour
        // is used.
        if (Features.isEnabledForAnyCircle(context, "useCloudFrontForLocation")) {
            return AppConfig.labelFive + "/v4/";
        }
        return AppConfig.labelFour + "/v4/";
    }

    private class AuthInterceptor extends AuthInterceptorBase {
        AuthInterceptor(Context context) {
            super(context);
        }

        @Override
        public boolean shouldUseBasicAuth(String url, String method) {
            // Returns false for every URL and method, so this interceptor never chooses basic
            // auth.
            return false;
        }
    }
}
