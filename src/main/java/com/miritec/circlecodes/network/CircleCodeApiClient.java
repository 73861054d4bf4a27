/*
 * Builds the Retrofit client that calls the circle code endpoints. It pairs an OkHttp stack with a
 * Gson that reads the server's loose boolean values and circle code objects. The service in this
 * document creates a fresh client for each request and uses getApi() for the typed calls.
 */
package com.miritec.circlecodes.network;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.miritec.android.core.network.Life360PlatformBase;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.circlecodes.models.CircleCodeInfo;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CircleCodeApiClient extends Life360PlatformBase {

    private Life360Api api;

    public CircleCodeApiClient(Context context) {
        // Stores the saved authorization header in the inherited authToken field before any
        // interceptor is built.
        authToken = SettingsProvider.getAuthorizationHeader(context);

        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // OkHttp runs application interceptors in the order they were added, so auth runs first,
        // then response logging, then the base interceptors.
        builder.addInterceptor(new AuthInterceptor(context));
        builder.addInterceptor(new ResponseLoggerInterceptor(context));
        super.addBaseInterceptors(context, builder);

        // Retrofit requires a base URL that ends in a slash, so the appended slash lets relative
        // paths such as code/{code} resolve under it.
        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getBaseUrl(context) + "/")
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create(createGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        api = retrofit.create(Life360Api.class);
    }

    public static Gson createGson()
    {
        final GsonBuilder gsonBuilder = new GsonBuilder();

        // Boolean Adapters
        gsonBuilder.registerTypeAdapter(Boolean.TYPE, new CircleCodeGsonAdapters.BooleanDeserializer());

        // CircleCodeInfo Adapter
        gsonBuilder.registerTypeAdapter(CircleCodeInfo.class, new CircleCodeGsonAdapters.CircleCodeInfoDeserializer());

        return gsonBuilder.create();
    }

    public Life360Api getApi() {
        return api;
    }

    private class AuthInterceptor
            extends AuthInterceptorBase {
        AuthInterceptor(Context context) {
            super(context);
        }

        @Override
        public boolean shouldUseBasicAuth(String url, String method) {
            return false;
        }
    }
}
