/*
 * Declares the HTTP endpoints the safety feature calls, as a Retrofit interface that
 * SafetyRemoteStore turns into a working client. The circle endpoints read, add and delete
 * emergency contacts and post a status message. The safety endpoints fetch crimes and offenders
 * inside a latitude/longitude box, and the driving endpoints fetch global and per-circle drive
 * statistics. Every call returns an RxJava type, so no request is sent until a caller subscribes.
 * Result-wrapped replies deliver HTTP errors and network failures as values. The bare Single,
 * Observable and Completable types instead fail the stream on a non-2xx reply.
 */
package com.miritec.safety.api;

import com.jakewharton.retrofit2.adapter.rxjava2.Result;
import com.miritec.safety.model_store.crash_stats.CrashStatsCircleResponse;
import com.miritec.safety.model_store.crash_stats.CrashStatsGlobalResponse;
import com.miritec.safety.model_store.crimes.CrimesResponse;
import com.miritec.safety.model_store.offender.OffendersResponse;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface SafetyApi {

    // CIRCLES
    @GET("v3/circles/{circleId}/emergencyContacts")
    Single<ResponseBody> getEmergencyContacts(@Path("circleId") String circleId);

    /**
     * The RequestBody is sent as given, with no converter applied. The Observable emits the one
     * reply body and then completes.
     */
    @POST("v3/circles/{circleId}/emergencyContacts")
    Observable<ResponseBody> addEmergencyContact(@Path("circleId") String circleId, @Body RequestBody body);

    /**
     * Completes with no value on a 2xx reply. serverId picks the contact to remove under the
     * circle.
     */
    @DELETE("v3/circles/{circleId}/emergencyContacts/{serverId}")
    Completable deleteEmergencyContact(@Path("circleId") String circleId, @Path("serverId") String serverId);

    /**
     * Sends a form-encoded body with a single type field. SafetyNetworkApi passes "panic" here.
     */
    @FormUrlEncoded
    @POST("v3/circles/{circleId}/messages")
    Completable sendStatus(@Path("circleId") String circleId, @Field("type") String type);


    // SAFETY
    @GET("v3/crimes")
    Single<Result<CrimesResponse>> getCrimes(@Query("startDate") long startDate,
                                                                 @Query("endDate") long endDate, @Query("maxCrimes") long maxCrimes,
                                                                 @Query("boundingBox[topLeftLatitude]") double topLeftLatitude,
                                                                 @Query("boundingBox[topLeftLongitude]") double topLeftLongitude,
                                                                 @Query("boundingBox[bottomRightLatitude]") double bottomRightLatitude,
                                                                 @Query("boundingBox[bottomRightLongitude]") double bottomRightLongitude);

    /**
     * Same endpoint as the unpaged crime query, but it pages with page and pageSize instead of
     * capping with maxCrimes. The start and end dates go out as raw longs, with no unit conversion
     * here.
     */
    @GET("v3/crimes")
    Single<Result<CrimesResponse>> getCrimesPaged(@Query("startDate") long startDate,
                                                                  @Query("endDate") long endDate,
                                                                  @Query("page") int page,
                                                                  @Query("pageSize") int pageSize,
                                                                  @Query("boundingBox[topLeftLatitude]") double topLeftLatitude,
                                                                  @Query("boundingBox[topLeftLongitude]") double topLeftLongitude,
                                                                  @Query("boundingBox[bottomRightLatitude]") double bottomRightLatitude,
                                                                  @Query("boundingBox[bottomRightLongitude]") double bottomRightLongitude);

    /**
     * Sends only the four bounding-box keys, so the query has no page or pageSize parameters.
     */
    @GET("v3/offenders")
    Single<Result<OffendersResponse>> getOffenders(@Query("boundingBox[topLeftLatitude]") double topLeftLatitude,
                                                                       @Query("boundingBox[topLeftLongitude]") double topLeftLongitude,
                                                                       @Query("boundingBox[bottomRightLatitude]") double bottomRightLatitude,
                                                                       @Query("boundingBox[bottomRightLongitude]") double bottomRightLongitude);

    /**
     * Paged overload of the same name and path. Java tells the two apart by argument count, six
     * here against four.
     */
    @GET("v3/offenders")
    Single<Result<OffendersResponse>> getOffenders(@Query("page") int page,
                                                                       @Query("pageSize") int pageSize,
                                                                       @Query("boundingBox[topLeftLatitude]") double topLeftLatitude,
                                                                       @Query("boundingBox[topLeftLongitude]") double topLeftLongitude,
                                                                       @Query("boundingBox[bottomRightLatitude]") double bottomRightLatitude,
                                                                       @Query("boundingBox[bottomRightLongitude]") double bottomRightLongitude);

    // DRIVER UTILITY
    @GET("v4/drivereport/globalstats")
    Single<Result<CrashStatsGlobalResponse>> getGlobalDriveStats();

    /**
     * Uses a v3 path, while the global stats use v4. Both wrap the decoded body in Result, so a
     * failed call reaches subscribers as a value.
     */
    @GET("v3/drivereport/circle/{circleId}/stats")
    Single<Result<CrashStatsCircleResponse>> getCircleDriveStats(@Path("circleId") String circleId);

}
