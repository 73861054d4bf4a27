/*
 * Declares the Retrofit endpoints the location code calls: PUTs that send one location as form
 * fields or a batch as a raw body, a PUT of user issues, a GET of places, and a POST that sends
 * the client time t0 and returns NtpTimes.
 */
package com.miritec.android.location.network;

import com.miritec.android.core.models.gson.LocationPutResponse;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

/**
 * Interface for making calls to the api to send locations
 */
public interface LocationApi {
    /**
     * The circle id travels in the X-UserContext header.
     */
    @FormUrlEncoded
    @PUT("locations")
    Completable sendLocationV4(@Header("X-UserContext") String circleId, @FieldMap Map<String, String> LocationFields);


    @PUT("locations/batch")
    Completable sendLocationBatch(@Body RequestBody requestBody);

    @GET("users/places")
    Single<LocationPutResponse> getPlaces();

    @FormUrlEncoded
    @PUT("users/issues")
    Completable updateUserIssues(@FieldMap Map<String, String> issues);

    @POST("now")
    Single<NtpTimes> ntp(@Query("t0") long t0);
}
