/*
 * Declares the circle code HTTP endpoints relative to the client's base URL. Fetching and creating
 * a circle's code share one path and differ only by GET or POST.
 */
package com.miritec.circlecodes.network;

import com.miritec.circlecodes.models.CircleCodeInfo;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface Life360Api {

    @GET("circles/{circleId}/code")
    Call<CircleCodeInfo> getActiveCircleCode(@Path("circleId") String circleId);

    @POST("circles/{circleId}/code")
    Call<CircleCodeInfo> generateCircleCode(@Path("circleId") String circleId);

    /**
     * Returns the raw body, which the service parses by hand.
     */
    @GET("code/{code}")
    Call<ResponseBody> lookupCircleIdForCode(@Path("code") String code);

    @PUT("circles/{circleId}/code/{code}")
    Call<Void> joinCircleWithCode(@Path("circleId") String circleId, @Path("code") String code);
}
