/*
 * Builds the Retrofit-backed HistoryApi on an OkHttp client that carries the stored authorization
 * header. It adds the history auth interceptor, a response logger and the base interceptors from
 * Life360PlatformBase. Gson converts the bodies and an RxJava2 adapter makes Single return types
 * available.
 */
package com.miritec.android.history;

import android.content.Context;

import com.google.gson.Gson;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.miritec.android.core.network.Life360PlatformBase;
import com.miritec.android.settings.data.SettingsProvider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HistoryApiClient extends Life360PlatformBase {

    private HistoryApi api;

    /**
     * Leaves api null, so getApi returns null for instances built this way.
     */
    protected HistoryApiClient() {

    }

    public HistoryApiClient(Context context) {
        authToken = SettingsProvider.getAuthorizationHeader(context);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // OkHttp runs application interceptors in the order added: auth first, then the response
        // logger, then the base interceptors.
        builder.addInterceptor(new HistoryAuthInterceptor(context));
        builder.addInterceptor(new ResponseLoggerInterceptor(context));
        super.addBaseInterceptors(context, builder);

        api = new Retrofit.Builder()
                .baseUrl(getBaseUrl(context) + "/")
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(HistoryApi.class);
    }

    public HistoryApi getApi() {
        return api;
    }

    private class HistoryAuthInterceptor extends AuthInterceptorBase {

        HistoryAuthInterceptor(Context context) {
            super(context);
        }

        @Override
        public boolean shouldUseBasicAuth(String url, String method) {
            return false;
        }
    }

}
