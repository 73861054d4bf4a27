/*
 * Builds the Retrofit service used to reach the remote API. The constructor assembles an OkHttp
 * client from interceptors, picks the base URL with getBaseUrl2 and a Gson from createGson, then
 * exposes the result through getApi. The NetworkManager created there is kept in the inherited
 * networkManager field and its interceptor joins the chain, so getNetworkManager returns the same
 * instance the client uses. createGson and createPhotoPart are static helpers that need no
 * instance.
 */
package com.miritec.model_store.base.remotestore;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core.network.Life360PlatformBase;
import com.miritec.android.core.network.NetworkManager;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.AppConfig;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.localstore.PlaceType;
import com.miritec.model_store.places.CompoundCircleId;
import com.miritec.utils360.error_handling.Preconditions;

import java.io.File;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RemoteApiClient extends Life360PlatformBase {
    private Life360Api api;

    /**
     * Auth interceptor for authenticated clients; it defers to the base class except that basic
     * auth is turned off.
     */
    private class AuthInterceptor extends Life360PlatformBase.AuthInterceptorBase {
        AuthInterceptor(Context context) {
            super(context);
        }

        /**
         * Returns false for every URL and method, so this interceptor never chooses basic auth.
         */
        @Override
        public boolean shouldUseBasicAuth(String url, String method) {
            return false;
        }
    }

    public RemoteApiClient(Context context, boolean authenticated) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Unauthenticated clients skip the auth interceptor; every interceptor below is added
        // either way, and OkHttp runs application interceptors in the order they were added.
        if (authenticated) {
            builder.addInterceptor(new AuthInterceptor(context));
        }
        builder.addInterceptor(new Life360PlatformBase.ResponseLoggerInterceptor(context));
        super.addBaseInterceptors(context, builder);
        networkManager = new NetworkManager(context);
        builder.addInterceptor(networkManager.getInterceptor());
        // Retrofit needs a base URL ending in a slash, hence the appended "/";
        // RxJava2CallAdapterFactory lets the service methods return RxJava 2 types.
        api = new Retrofit.Builder().baseUrl(getBaseUrl2(context) + "/").client(builder.build()).addConverterFactory(GsonConverterFactory.create(createGson())).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build().create(Life360Api.class);
    }

    /**
     * Picks the API root: the default URL, the CloudFront URL when that feature is on for any
     * circle, and in debug builds a URL from settings that wins over both.
     */
    protected static String getBaseUrl2(Context context) {
        String url = AppConfig.apiUrl;
        if (Features.isEnabledForAnyCircle(context, "cloudFront")) {
            url = AppConfig.cloudFrontApiUrl;
        }
        if (AppConfig.debug) {
            url = SettingsProvider.getString(context, "pref_key_debug_api_url", url);
            // split drops trailing empty strings, so a URL ending in "/v3", such as "host/v3",
            // yields one part and becomes "host". A URL with no "/v3" also yields one part and
            // stays the same, and one with "/v3" in the middle, such as "host/v3/x", yields two
            // parts and is kept whole.
            String[] split = url.split("/v3");
            if (split.length == 1) {
                url = split[0];
            }
        }
        return url;
    }

    public static Gson createGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        RemoteGsonAdapters.registerAdapters(gsonBuilder);

        // The anonymous TypeToken captures the generic type Identifier<String>; Gson matches
        // registered types exactly, so it is registered alongside the raw Identifier.class.
        Type identifierType = new TypeToken<Identifier<String>>() {
        }.getType();

        gsonBuilder.registerTypeAdapter(boolean.class, new RemoteGsonAdapters.BooleanDeserializer());
        gsonBuilder.registerTypeAdapter(identifierType, new RemoteGsonAdapters.IdentifierDeserializer());
        gsonBuilder.registerTypeAdapter(Identifier.class, new RemoteGsonAdapters.IdentifierDeserializer());
        gsonBuilder.registerTypeAdapter(CompoundCircleId.class, new RemoteGsonAdapters.CompoundCircleIdDeserializer());
        gsonBuilder.registerTypeAdapter(PlaceType.class, new RemoteGsonAdapters.PlaceTypeDeserializer());

        return gsonBuilder.create();
    }

    /**
     * Wraps a file as a multipart part named "photo", using only the file's name and not its
     * directory, and an empty path gives null. OkHttp reads the file when it writes the body, not
     * here.
     */
    public static MultipartBody.Part createPhotoPart(String absolutePath) {
        Preconditions.checkNotNull(absolutePath);

        if (TextUtils.isEmpty(absolutePath)) {
            return null;
        }
        File file = new File(absolutePath);
        return MultipartBody.Part.createFormData("photo", file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file));
    }

    public Life360Api getApi() {
        return this.api;
    }

    public NetworkManager getNetworkManager() {
        return networkManager;
    }

}
