/*
 * Declares HTTP endpoints as Retrofit methods for circles, members, places, alerts, preferences,
 * users, avatars and driving reports. Retrofit generates the implementation. Each method returns
 * an RxJava Single or Completable, and the request runs only when that value is subscribed. @Path
 * values fill the URL placeholders, @Query values go into the query string, and @Field or
 * @FieldMap values become a form body on methods marked @FormUrlEncoded. Every path is relative to
 * the Retrofit base URL except the one on putDriveUserModeTag.
 */
package com.miritec.model_store.base.remotestore;

import com.jakewharton.retrofit2.adapter.rxjava2.Result;
import com.miritec.model_store.base.localstore.AnswersAdResponse;
import com.miritec.model_store.base.localstore.AvatarUploadResponse;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.CirclesEntity;
import com.miritec.model_store.base.localstore.DriveDetailsResponse;
import com.miritec.model_store.base.localstore.DriverBehaviorResponse;
import com.miritec.model_store.base.localstore.MemberAlertsSetting;
import com.miritec.model_store.base.localstore.PlaceAlertResponse;
import com.miritec.model_store.base.localstore.PlaceEntity;
import com.miritec.model_store.base.localstore.PlacesEntity;
import com.miritec.model_store.base.localstore.PreferencesResponse;
import com.miritec.model_store.base.localstore.WeeklyDriveEventStatsResponse;
import com.miritec.model_store.base.localstore.WeeklyDrivingStatsResponse;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface Life360Api {
    /**
     * Sends name and type as form fields; the server's reply is parsed into CircleEntity.
     */
    @FormUrlEncoded
    @POST("v3/circles")
    Single<CircleEntity> createCircle(@Field("name") String name, @Field("type") String type);

    /**
     * Two overloads share the name createPlace. This one posts fixed, typed fields to the places
     * endpoint, while the next posts a caller-built field map to the membercheckin endpoint; both
     * parse the reply as PlaceEntity.
     */
    @FormUrlEncoded
    @POST("v3/circles/{circleId}/places")
    Single<PlaceEntity> createPlace(@Path("circleId") String circleId, @Field("name") String name, @Field("latitude") double latitude, @Field("longitude") double longitude, @Field("radius") float radius, @Field("type") int type);

    /**
     * Each map entry becomes one form field. Retrofit refuses a null map, null keys and null
     * values when the call is made.
     */
    @FormUrlEncoded
    @POST("v3/circles/{circleId}/membercheckin")
    Single<PlaceEntity> createPlace(@Path("circleId") String circleId, @FieldMap Map<String, String> fields);

    /**
     * Like every Completable method here, it reports only completion or an error, and any response
     * body is discarded.
     */
    @DELETE("v3/circles/{circleId}")
    Completable deleteCircle(@Path("circleId") String circleId);

    @DELETE("v3/circles/{circleId}/members/{memberId}")
    Completable deleteMember(@Path("circleId") String circleId, @Path("memberId") String memberId);

    @DELETE("v3/circles/{circleId}/places/{placeId}")
    Completable deletePlace(@Path("circleId") String circleId, @Path("placeId") String placeId);

    /**
     * Takes no id and no body, so the request itself does not name which user it applies to.
     */
    @DELETE("v3/users")
    Completable deleteUser();

    @GET("v3/circles/{circleId}/places/alerts")
    Single<PlaceAlertResponse> getAllPlaceAlerts(@Path("circleId") String circleId);

    /**
     * Wrapped in Response so the caller can read the status code and headers; a non-2xx reply
     * therefore arrives as a value, not as an error. test is a boxed Integer, and passing null
     * leaves it out of the query.
     */
    @GET("v4/answers/ad")
    Single<Response<AnswersAdResponse>> getAnswersAd(@Query("latitude") double latitude, @Query("longitude") double longitude, @Query("placement") String placement, @Query("test") Integer test);

    @GET("v3/circles/{circleId}")
    Single<CircleEntity> getCircle(@Path("circleId") String circleId);

    /**
     * circleId and userId fill the path. weekOffset is a primitive int, so it is always sent, even
     * when it is 0.
     */
    @GET("v3/drivereport/circle/{circleId}/user/{userId}/stats")
    Single<WeeklyDrivingStatsResponse> getCircleMemberWeeklyDrivingStats(@Path("circleId") String circleId, @Path("userId") String userId, @Query("weekOffset") int weekOffset);

    @GET("v4/circles/{circleId}")
    Single<CircleEntity> getCircleV4(@Path("circleId") String circleId);

    /**
     * Circle-wide form of the request above. It has the same weekOffset query and response type,
     * but no userId.
     */
    @GET("v3/drivereport/circle/{circleId}/stats")
    Single<WeeklyDrivingStatsResponse> getCircleWeeklyAggregateDrivingStats(@Path("circleId") String circleId, @Query("weekOffset") int weekOffset);

    @GET("v3/circles")
    Single<CirclesEntity> getCircles();

    @GET("v4/circles")
    Single<CirclesEntity> getCirclesV4();

    @GET("v3/circles/{circleId}/driverbehavior/watchlist")
    Single<DriverBehaviorResponse.WatchList> getDriverBehaviorWatchList(@Path("circleId") String circleId);

    @GET("v3/circles/{circleId}/member/alerts")
    Single<MemberAlertsSetting> getMemberAlerts(@Path("circleId") String circleId);

    @GET("v3/circles/{circleId}/member/preferences")
    Single<PreferencesResponse> getMemberPreferences(@Path("circleId") String circleId);

    /**
     * Returns the raw body unparsed, so the caller must decode it. since is sent as a plain number
     * in the query.
     */
    @GET("v3/circles/{circleId}/members/history")
    Single<ResponseBody> getMembersHistory(@Path("circleId") String circleId, @Query("since") long since);

    @GET("v3/circles/{circleId}/allplaces")
    Single<PlacesEntity> getPlaces(@Path("circleId") String circleId);

    @GET("v3/circles/{circleId}/users/{userId}/driverbehavior/trips/{tripId}")
    Single<DriveDetailsResponse> getUserDriveDetails(@Path("circleId") String circleId, @Path("userId") String userId, @Path("tripId") String tripId);

    /**
     * startTime and endTime are sent as given, with no check on their order. A null eventType is
     * dropped from the query.
     */
    @GET("v3/circles/{circleId}/users/{userId}/driverbehavior/trips")
    Single<WeeklyDriveEventStatsResponse> getUserDrivesForEventType(@Path("circleId") String circleId, @Path("userId") String userId, @Query("startTime") long startTime, @Query("endTime") long endTime, @Query("eventType") String eventType);

    /**
     * Names its query parameter week rather than weekOffset, although it returns the same type as
     * the two drivereport methods.
     */
    @GET("v3/circles/{circleId}/users/{userId}/driverbehavior/stats")
    Single<WeeklyDrivingStatsResponse> getWeeklyDrivingStats(@Path("circleId") String circleId, @Path("userId") String userId, @Query("week") int week);

    /**
     * The RequestBody goes out exactly as the caller built it, with its own media type; no
     * converter touches it.
     */
    @POST("v3/circles/{circleId}/driverbehavior/watchlist")
    Single<DriverBehaviorResponse.WatchList> postDriverBehaviorWatchList(@Path("circleId") String circleId, @Body RequestBody requestBody);

    /**
     * The leading slash makes this path resolve from the host root instead of under the base URL's
     * path, unlike every other method here. Result holds either the response or the failure, so a
     * failed request arrives as a value rather than as a Single error.
     */
    @PUT("/v3/circles/{circleId}/users/{userId}/driverbehavior/trips/{tripId}")
    Single<Result<Object>> putDriveUserModeTag(@Path("circleId") String circleId, @Path("userId") String userId, @Path("tripId") String tripId, @Query("usertag") int usertag);

    /**
     * isAdmin is sent as an int form field; the values it accepts are not fixed by this code.
     */
    @FormUrlEncoded
    @PUT("v3/circles/{circleId}/members/{memberId}/permissions")
    Completable putMemberPermission(@Path("circleId") String circleId, @Path("memberId") String memberId, @Field("isAdmin") int isAdmin);

    /**
     * Sends only shareLocation, as a string, and returns the preferences parsed from the reply.
     */
    @FormUrlEncoded
    @PUT("v3/circles/{circleId}/member/preferences")
    Single<PreferencesResponse> putMemberPreferences_shareLocation(@Path("circleId") String circleId, @Field("shareLocation") String shareLocation);

    @FormUrlEncoded
    @PUT("v3/circles/{circleId}/places/{placeId}/alerts")
    Completable putPlaceAlerts(@Path("circleId") String circleId, @Path("placeId") String placeId, @FieldMap Map<String, String> fields);

    /**
     * Unlike the form-encoded PUTs around it, this serialises the whole settings object as the
     * request body, using the Retrofit instance's converter.
     */
    @PUT("v3/circles/{circleId}/member/alerts")
    Completable saveMemberAlerts(@Path("circleId") String circleId, @Body MemberAlertsSetting memberAlertsSetting);

    @FormUrlEncoded
    @PUT("v3/circles/{circleId}")
    Single<CircleEntity> updateCircle(@Path("circleId") String circleId, @Field("name") String name, @Field("type") String type);

    @FormUrlEncoded
    @PUT("v3/circles/{circleId}/places/{placeId}")
    Completable updatePlace(@Path("circleId") String circleId, @Path("placeId") String placeId, @Field("name") String name, @Field("latitude") double latitude, @Field("longitude") double longitude, @Field("radius") float radius, @Field("address") String address);

    /**
     * Only the entries present in the map are sent, so the caller decides which fields go out.
     */
    @FormUrlEncoded
    @PUT("v3/users")
    Completable updateUser(@FieldMap Map<String, String> fields);

    @Multipart
    @POST("v3/users/avatar")
    Single<AvatarUploadResponse> uploadUserAvatar(@Part MultipartBody.Part first, @Part MultipartBody.Part second);
}
