/*
 * Builds the Retrofit service for the Mapbox API host. It uses an OkHttp client with default
 * settings, a Gson converter that carries the custom response and feature deserializers, and an
 * RxJava2 call adapter. The service object is created once per client in the constructor and
 * handed out by getPlaceApi.
 */
package com.miritec.placesearch.mapbox.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.miritec.placesearch.mapbox.models.MapboxFeature;
import com.miritec.placesearch.mapbox.models.MapboxGeocodingResponse;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MapboxPlaceClient {


    private MapboxPlaceApi api;

    public MapboxPlaceClient() {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

        OkHttpClient client = clientBuilder
                .build();

        api = new Retrofit.Builder()
                .baseUrl("https://api.mapbox.com")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(createGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(MapboxPlaceApi.class);
    }

    /**
     * Public and static so the same Gson setup can be built without creating a client. Both
     * registered adapters turn non-object JSON into null rather than failing.
     */
    public static Gson createGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(MapboxGeocodingResponse.class, new MapboxJsonDeserializers.MapboxGeocodingResponseDeserializer());
        gsonBuilder.registerTypeAdapter(MapboxFeature.class, new MapboxJsonDeserializers.MapboxFeatureDeserializer());
        return gsonBuilder.create();
    }

    public MapboxPlaceApi getPlaceApi() {
        return api;
    }

}
