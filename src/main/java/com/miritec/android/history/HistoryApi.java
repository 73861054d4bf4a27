/*
 * Retrofit interface for the history endpoints: member location history as a raw ResponseBody, and
 * driver-behavior trips, listed by a start and end time or fetched by trip id. Path placeholders
 * are filled from the matching @Path arguments and times go in query parameters. The trip-detail
 * endpoint is declared twice, once as a Call and once as an RxJava Single.
 */
package com.miritec.android.history;

import com.miritec.android.core.models.gson.DrivesFromHistory;

import io.reactivex.Single;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface HistoryApi {
    /**
     * The body is left as raw ResponseBody, so the caller parses it.
     */
    @GET("circles/{circleId}/members/{memberId}/history")
    retrofit2.Call<ResponseBody> getMemberHistory(
            @retrofit2.http.Path("circleId") String circleId,
            @retrofit2.http.Path("memberId") String memberId,
            @Query("time") long time
    );

    @GET("circles/{circleId}/users/{userId}/driverbehavior/trips")
    retrofit2.Call<DrivesFromHistory> getUserDrives(@retrofit2.http.Path("circleId") String circleId, @retrofit2.http.Path("userId") String userId,
                                                    @Query("startTime") long startTime, @Query("endTime") long endTime);

    @GET("circles/{circleId}/users/{userId}/driverbehavior/trips/{tripId}")
    retrofit2.Call<DrivesFromHistory> getUserDriveDetails(@retrofit2.http.Path("circleId") String circleId, @retrofit2.http.Path("userId") String userId, @retrofit2.http.Path("tripId") String tripId);

    /**
     * A Single return type works only because HistoryApiClient registers the RxJava2 call adapter.
     */
    @GET("circles/{circleId}/users/{userId}/driverbehavior/trips/{tripId}")
    Single<DrivesFromHistory> getUserDriveDetailsRx(
            @retrofit2.http.Path("circleId") String circleId,
            @retrofit2.http.Path("userId") String userId,
            @retrofit2.http.Path("tripId") String tripId
    );
}
