/*
 * Lazily builds one Retrofit client whose GoogleApi proxy turns each declared method into a GET
 * request on the maps web service, decoding the JSON reply with Gson. getInterface creates it on
 * first call under the class lock and gives the same proxy to every later caller. Methods
 * returning Call are run by the caller, while getETA's Single return type works only through the
 * RxJava 2 adapter added at build time.
 */
package com.miritec.android.core.network;

import android.content.Context;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.miritec.android.core.models.gson.DirectionsResponse;
import com.miritec.android.core.models.gson.GeocodeResponse;

import io.reactivex.Single;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Process-wide Retrofit interface to the Google geocoding and directions web services.
 */
public class GooglePlatform
{
  private static final String BASE_URL = "https://maps.googleapis.com/maps/api/";

  private static GoogleApi apiInterface;

  public interface GoogleApi
  {
    @GET("geocode/json")
    Call<GeocodeResponse> geocode(@Query("address") String address, @Query("language") String language);

    /**
     * bounds is "topLat,topLng|bottomLat,bottomLng"; results inside it are preferred.
     */
    @GET("geocode/json")
    Call<GeocodeResponse> geocodeBounded(@Query("address") String address, @Query("bounds") String bounds, @Query("language") String language);

    /**
     * origin and destination are "lat,lng"; the first route's first leg holds the travel time.
     */
    @GET("directions/json")
    Call<DirectionsResponse> getTravelTime(@Query("origin") String origin, @Query("destination") String destination);

    /**
     * Same request as getTravelTime, but returned as a Single through the call adapter factory.
     */
    @GET("directions/json")
    Single<DirectionsResponse> getETA(@Query("origin") String origin, @Query("destination") String destination);
  }

  private GooglePlatform() {}

  public static synchronized GoogleApi getInterface(Context context)
  {
    // The class lock makes this check and the assignment one step, so concurrent first callers
    // share a single client.
    if (apiInterface == null)
    {
      Retrofit retrofit = new Retrofit.Builder()
          .baseUrl(BASE_URL)
          .addConverterFactory(GsonConverterFactory.create())
          .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
          .build();
      apiInterface = retrofit.create(GoogleApi.class);
    }
    return apiInterface;
  }
}
