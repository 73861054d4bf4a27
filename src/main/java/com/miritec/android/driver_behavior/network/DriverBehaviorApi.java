/*
 * Retrofit endpoint declarations for the drive-analysis backend: posting events, raw data and
 * status, fetching a circle's watch list, and fetching a token.
 */
package com.miritec.android.driver_behavior.network;

import com.miritec.model_store.base.localstore.DriverBehaviorResponse;

import io.reactivex.Single;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface DriverBehaviorApi {
    /**
     * Paths start with a slash, so Retrofit resolves them from the host root rather than from any
     * path in the base URL.
     */
    @POST("/v3/driverbehavior/events")
    Call<com.miritec.android.core.models.gson.DriverBehaviorResponse.BeingWatched> postDriverBehaviorEvents(@Body RequestBody body);

    /**
     * Sent form-encoded as a single rawData field.
     */
    @FormUrlEncoded
    @POST("/v4/driverbehavior/rawData")
    Call<Void> postRawDataExchange(@Field("rawData") String rawData);

    @POST("/v3/driverbehavior/status")
    Call<Void> postDriveAnalysisStatus(@Body RequestBody body);

    @GET("/v3/circles/{circleId}/driverbehavior/watchlist")
    Call<com.miritec.android.core.models.gson.DriverBehaviorResponse.WatchList> getDriverBehaviorWatchList(@Path("circleId") String circleId);

    /**
     * Returns a Single, which relies on the RxJava2 call adapter that the client registers.
     */
    @GET("/v4/driverbehavior/token")
    Single<DriverBehaviorResponse.Token> getDriverBehaviorToken();
}
