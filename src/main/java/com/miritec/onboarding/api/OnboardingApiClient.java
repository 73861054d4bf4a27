/*
 * Builds the Retrofit proxy for the onboarding endpoints against the base class's host, using an
 * OkHttp client that adds an authentication interceptor and a response-logging interceptor to
 * every call. The constructor does all the wiring, so getApi returns a ready proxy. The Gson from
 * createGson turns bodies into model types, and the RxJava 2 adapter lets endpoint methods return
 * Single and Completable.
 */
package com.miritec.onboarding.api;

import android.content.Context;

import com.google.gson.Gson;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.miritec.android.core.network.Life360PlatformBase;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.remotestore.RemoteGsonAdapters;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class OnboardingApiClient extends Life360PlatformBase {
    private OnboardingApi api;

    public OnboardingApiClient(Context context) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Application interceptors run in the order they are added, so the auth interceptor runs
        // before the logger.
        builder.addInterceptor(new BasicAuthInterceptor(context));
        builder.addInterceptor(new ResponseLoggerInterceptor(context));

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getBaseUrl(context) + "/")
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create(createGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        api = retrofit.create(OnboardingApi.class);
    }

    public Gson createGson() {
        com.google.gson.GsonBuilder gsonBuilder = new com.google.gson.GsonBuilder();
        RemoteGsonAdapters.registerAdapters(gsonBuilder);
        // These are registered after the shared adapters, so if the shared set also covers
        // primitive boolean or Identifier, these later registrations are the ones Gson uses.
        gsonBuilder.registerTypeAdapter(Boolean.TYPE, new RemoteGsonAdapters.BooleanDeserializer());
        gsonBuilder.registerTypeAdapter(Identifier.class, new RemoteGsonAdapters.IdentifierDeserializer());
        return gsonBuilder.create();
    }

    public OnboardingApi getApi() {
        return api;
    }

    private class BasicAuthInterceptor extends AuthInterceptorBase {
        BasicAuthInterceptor(Context context) {
            super(context);
        }

        /**
         * Answers true for every method and path, so the base interceptor is told to use basic
         * auth on each request of this client.
         */
        @Override
        public boolean shouldUseBasicAuth(String method, String path) {
            return true;
        }
    }
}
