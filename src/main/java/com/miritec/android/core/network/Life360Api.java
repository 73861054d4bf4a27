/*
 * Declares the REST endpoints that Retrofit turns into callable methods, and the platform class
 * builds the implementations with Retrofit.create, adding its OkHttp interceptors and a Gson
 * converter. Each path is relative, so it resolves under the base URL, which the platform always
 * ends with a slash. Most methods return a Call that the caller must execute or enqueue, while a
 * few return an RxJava 2 Single, Observable or Completable through the registered call adapter.
 * Form methods send application/x-www-form-urlencoded bodies, and @Body methods send JSON written
 * by Gson. ResponseBody results hand the raw response to the caller to parse and close.
 */
package com.miritec.android.core.network;

import com.jakewharton.retrofit2.adapter.rxjava2.Result;
import com.miritec.android.core.models.Messages;
import com.miritec.android.core.models.gson.AvatarUploadResponse;
import com.miritec.android.core.models.gson.CheckinReactionRequest;
import com.miritec.android.core.models.gson.CheckinRequest;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.Circles;
import com.miritec.android.core.models.gson.DriveReportStats;
import com.miritec.android.core.models.gson.DriverBehaviorResponse;
import com.miritec.android.core.models.gson.DrivesFromHistory;
import com.miritec.android.core.models.gson.LocationPutResponse;
import com.miritec.android.core.models.gson.MemberAlerts;
import com.miritec.android.core.models.gson.MessageThreads;
import com.miritec.android.core.models.gson.PhoneNumberContainer;
import com.miritec.android.core.models.gson.Place;
import com.miritec.android.core.models.gson.PlaceAlertSettings;
import com.miritec.android.core.models.gson.Places;
import com.miritec.android.core.models.gson.PreferencesResponse;
import com.miritec.android.core.models.gson.PremiumStatus;
import com.miritec.android.core.models.gson.ToDoListSettings;
import com.miritec.android.core.models.gson.User;
import com.miritec.circlecodes.models.CircleCodeInfo;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Methods that share a path but differ in return type, such as typed versus ResponseBody or Call
 * versus Observable, reach the same endpoint. They differ only in how the response is converted or
 * delivered.
 */
public abstract interface Life360Api
{
  public static final String FIELD_PREMIUM_PLAN_TYPE = "planType";
  public static final String FIELD_PREMIUM_PURCHASE_TYPE = "purchaseType";
  public static final String FIELD_PREMIUM_SKU_ID = "skuId";
  
  /**
   * The body goes out as given, with its own media type, because Retrofit applies no converter to
   * a RequestBody.
   */
  @POST("circles/{circleId}/emergencyContacts")
  public abstract Call<ResponseBody> addEmergencyContact(@Path("circleId") String circleId, @Body RequestBody body);
  
  /**
   * smsCode is placed in the path and URL-encoded by Retrofit. A null key or value in the map
   * makes Retrofit throw while building the request, so callers must drop those entries first.
   */
  @FormUrlEncoded
  @PUT("users/attemptValidationPhone/{smsCode}")
  public abstract Call<ResponseBody> attemptPhoneValidation(@Path("smsCode") String smsCode, @FieldMap Map<String, String> fields);
  
  /**
   * Same shape as attemptPhoneValidation, under the Tim prefix.
   */
  @FormUrlEncoded
  @PUT("Tim/attemptValidationPhone/{smsCode}")
  public abstract Call<ResponseBody> attemptTimPhoneValidation(@Path("smsCode") String smsCode, @FieldMap Map<String, String> fields);
  
  /**
   * A POST with no parameters, so Retrofit sends an empty body, and with Void it discards whatever
   * the server returns.
   */
  @POST("driverbehavior/cancelEmergencyResponse")
  public abstract Call<Void> cancelEmergencyResponse();
  
  /**
   * Unlike loginUser, this path matches none of the suffixes that the platform's auth interceptor
   * treats as basic auth.
   */
  @FormUrlEncoded
  @POST("oauth2/checkLogin")
  public abstract Call<Void> checkLoginInfo(@FieldMap Map<String, String> fields);
  
  /**
   * CheckinRequest is written to JSON by the Gson converter that the platform registers.
   */
  @POST("circles/{circleId}/checkin")
  public abstract Call<Void> checkin(@Path("circleId") String circleId, @Body CheckinRequest request);
  
  @FormUrlEncoded
  @POST("circles")
  public abstract Call<Circle> createCircle(@Field("name") String name, @Field("type") String type);
  
  /**
   * The primitive coordinates, radius and type are always sent, as their String.valueOf text. For
   * example, a radius of 152.4f goes as 152.4.
   */
  @FormUrlEncoded
  @POST("circles/{circleId}/places")
  public abstract Call<Place> createPlace(@Path("circleId") String circleId, @Field("name") String name, @Field("latitude") double latitude, @Field("longitude") double longitude, @Field("radius") float radius, @Field("type") int type);
  
  /**
   * Passing null for source omits that field, which makes the request identical to the
   * six-argument overload.
   */
  @FormUrlEncoded
  @POST("circles/{circleId}/places")
  public abstract Call<Place> createPlace(@Path("circleId") String circleId, @Field("name") String name, @Field("latitude") double latitude, @Field("longitude") double longitude, @Field("radius") float radius, @Field("type") int type, @Field("source") String source);
  
  /**
   * The platform's auth interceptor treats a POST whose URL ends in /users as a basic-auth
   * request. A PUT to the same path, as in updateUser, does not match.
   */
  @FormUrlEncoded
  @POST("users")
  public abstract Call<ResponseBody> createUser(@FieldMap Map<String, String> fields);
  
  @DELETE("circles/{circleId}")
  public abstract Call<Void> deleteCircle(@Path("circleId") String circleId);
  
  @DELETE("circles/{circleId}/emergencyContacts/{serverId}")
  public abstract Call<Void> deleteEmergencyContact(@Path("circleId") String circleId, @Path("serverId") String serverId);
  
  @DELETE("circles/{circleId}/members/{memberId}")
  public abstract Call<Void> deleteMember(@Path("circleId") String circleId, @Path("memberId") String memberId);
  
  /**
   * All three ids go into the path, and Retrofit rejects a null path value, so each one must be
   * set.
   */
  @DELETE("circles/{circleId}/threads/{threadId}/message/{messageId}")
  public abstract Call<Void> deleteMessage(@Path("circleId") String circleId, @Path("threadId") String threadId, @Path("messageId") String messageId);
  
  @DELETE("circles/{circleId}/places/{placeId}")
  public abstract Call<Void> deletePlace(@Path("circleId") String circleId, @Path("placeId") String placeId);
  
  @DELETE("circles/{circleId}/threads/{threadId}")
  public abstract Call<Void> deleteThread(@Path("circleId") String circleId, @Path("threadId") String threadId);
  
  @DELETE("users")
  public abstract Call<Void> deleteUser();
  
  /**
   * The platform interceptor excludes a DELETE ending in /oauth2/token from basic auth, unlike the
   * POST in loginUser. appId goes in the query and is dropped when null.
   */
  @DELETE("oauth2/token")
  public abstract Call<Void> deleteUserAuthToken(@Query("appId") String appId);
  
  /**
   * The /exchange suffix makes the platform interceptor choose basic auth here.
   */
  @FormUrlEncoded
  @POST("invites/{inviteUdid}/exchange")
  public abstract Call<ResponseBody> exchangeLinkForAuthToken(@Path("inviteUdid") String inviteUdid, @Field("secret") String secret);
  
  /**
   * This POST creates a new code, and the GET below reads the current one at the same path. Both
   * bodies are read through the CircleCodeInfo deserializer registered in the platform's Gson.
   */
  @POST("circles/{circleId}/code")
  public abstract Call<CircleCodeInfo> generateCircleCode(@Path("circleId") String circleId);
  
  @GET("circles/{circleId}/code")
  public abstract Call<CircleCodeInfo> getActiveCircleCode(@Path("circleId") String circleId);
  
  @GET("circles/threads")
  public abstract Call<MessageThreads> getAllMessageThreads();
  
  /**
   * Same request as getAllMessageThreads, but the body is returned unparsed.
   */
  @GET("circles/threads")
  public abstract Call<ResponseBody> getAllMessageThreadsRaw();
  
  @GET("circles/{circleId}/places/alerts")
  public abstract Call<PlaceAlertSettings> getAllPlaceAlerts(@Path("circleId") String circleId);
  
  /**
   * Raw twin of getAllPlaceAlerts.
   */
  @Deprecated
  @GET("circles/{circleId}/places/alerts")
  public abstract Call<ResponseBody> getAllPlaceAlertsRaw(@Path("circleId") String circleId);
  
  @GET("circles/{circleId}")
  public abstract Call<Circle> getCircle(@Path("circleId") String circleId);
  
  @GET("circles")
  public abstract Call<Circles> getCircles();
  
  /**
   * Coordinates are passed as strings, so the caller decides their formatting. A null corner is
   * left out of the query.
   */
  @GET("crimes")
  public abstract Call<ResponseBody> getCrimes(@Query("boundingBox[topLeftLatitude]") String topLeftLatitude, @Query("boundingBox[topLeftLongitude]") String topLeftLongitude, @Query("boundingBox[bottomRightLatitude]") String bottomRightLatitude, @Query("boundingBox[bottomRightLongitude]") String bottomRightLongitude);
  
  @GET("circles/{circleId}/driverbehavior/watchlist")
  public abstract Call<DriverBehaviorResponse.WatchList> getDriverBehaviorWatchList(@Path("circleId") String circleId);
  
  /**
   * Because this returns a Single, the request starts on subscription, and a non-2xx status
   * arrives as an error rather than an item.
   */
  @GET("circles/{circleId}/users/{userId}/driverbehavior/stats")
  public abstract Single<DriveReportStats> getDrivingStats(@Path("circleId") String circleId, @Path("userId") String userId, @Query("week") int week);
  
  @GET("circles/{circleId}/emergencyContacts")
  public abstract Call<ResponseBody> getEmergencyContacts(@Path("circleId") String circleId);
  
  @GET("experiments")
  public abstract Call<ResponseBody> getExperiments();
  
  /**
   * Reads the same circles/{circleId}/places collection that createPlace posts to, parsed as the
   * core Places type.
   */
  @GET("circles/{circleId}/places")
  public abstract Call<Places> getGeofences(@Path("circleId") String circleId);
  
  @GET("circles/{circleId}/member/alerts")
  public abstract Call<MemberAlerts> getMemberAlerts(@Path("circleId") String circleId);
  
  @GET("circles/{circleId}/member/preferences")
  public abstract Call<PreferencesResponse> getMemberPreferences(@Path("circleId") String circleId);
  
  @GET("circles/members/request/{requestId}")
  public abstract Call<ResponseBody> getMemberRequestStatus(@Path("requestId") String requestId);
  
  /**
   * since is a primitive long, so it is always present in the query.
   */
  @GET("circles/{circleId}/members/history")
  public abstract Call<ResponseBody> getMembersHistory(@Path("circleId") String circleId, @Query("since") long since);
  
  /**
   * Latitude and longitude are path segments here rather than query values. The result is the
   * places-module Places type, not the core one that getGeofences returns, and a null wifiScan is
   * omitted.
   */
  @GET("circles/{circleId}/nearbyplaces/{latitude}/{longitude}")
  public abstract Call<com.miritec.android.places.data.models.Places> getNearbyPlaces(@Path("circleId") String circleId, @Path("latitude") String latitude, @Path("longitude") String longitude, @Query("wifiScan") String wifiScan);
  
  @GET("offenders")
  public abstract Call<ResponseBody> getOffenders(@Query("boundingBox[topLeftLatitude]") String topLeftLatitude, @Query("boundingBox[topLeftLongitude]") String topLeftLongitude, @Query("boundingBox[bottomRightLatitude]") String bottomRightLatitude, @Query("boundingBox[bottomRightLongitude]") String bottomRightLongitude);
  
  @GET("circles/{circleId}/places/{placeId}")
  public abstract Call<Place> getPlace(@Path("circleId") String circleId, @Path("placeId") String placeId);
  
  @GET("circles/{circleId}/places/{placeId}/alerts")
  public abstract Call<ResponseBody> getPlaceAlerts(@Path("circleId") String circleId, @Path("placeId") String placeId);
  
  /**
   * Uses allplaces, a different path from getGeofences, and parses the reply into the
   * places-module Places type.
   */
  @GET("circles/{circleId}/allplaces")
  public abstract Call<com.miritec.android.places.data.models.Places> getPlaces(@Path("circleId") String circleId);
  
  /**
   * Declared as Object, so Gson yields generic maps, lists, strings, doubles and booleans instead
   * of a model class.
   */
  @GET("experiments/preUser")
  public abstract Single<Object> getPreUserExperiments();
  
  @GET("users/premium")
  public abstract Call<PremiumStatus> getPremiumStatus();
  
  @GET("safetyPoints")
  public abstract Call<ResponseBody> getSafetyPoints(@Query("centerPoint[latitude]") String latitude, @Query("centerPoint[longitude]") String longitude);
  
  @GET("circles/{circleId}/threads/{threadId}")
  public abstract Call<Messages> getThread(@Path("circleId") String circleId, @Path("threadId") String threadId);
  
  /**
   * A null before is omitted, which makes this the same request as getThread. Otherwise the value
   * is added as the before query parameter.
   */
  @GET("circles/{circleId}/threads/{threadId}")
  public abstract Call<Messages> getThreadBefore(@Path("circleId") String circleId, @Path("threadId") String threadId, @Query("before") String before);
  
  @GET("users/me")
  public abstract Call<User> getUser();
  
  /**
   * The Observable emits the single parsed body and then completes. getUserDriveDetails reads the
   * same path as a Call.
   */
  @GET("circles/{circleId}/users/{userId}/driverbehavior/trips/{tripId}")
  public abstract Observable<DrivesFromHistory> getUserDriveDetailsReactive(@Path("circleId") String circleId, @Path("userId") String userId, @Path("tripId") String tripId);
  
  /**
   * startTime and endTime are always sent because they are longs, while a null eventType is
   * dropped from the query.
   */
  @GET("circles/{circleId}/users/{userId}/driverbehavior/trips")
  public abstract Single<DrivesFromHistory> getUserDrivesForType(@Path("circleId") String circleId, @Path("userId") String userId, @Query("startTime") long startTime, @Query("endTime") long endTime, @Query("eventType") String eventType);
  
  /**
   * A PUT with no body, where the code travels only as a path segment, URL-encoded by Retrofit.
   */
  @PUT("circles/{circleId}/code/{code}")
  public abstract Call<Void> joinCircleWithCode(@Path("circleId") String circleId, @Path("code") String code);
  
  /**
   * The platform interceptor uses basic auth for a POST ending in /oauth2/token. The field map
   * follows the rule that null keys or values throw.
   */
  @FormUrlEncoded
  @POST("oauth2/token")
  public abstract Call<ResponseBody> loginUser(@FieldMap Map<String, String> fields);
  
  @GET("code/{code}")
  public abstract Call<ResponseBody> lookupCircleIdForCode(@Path("code") String code);
  
  /**
   * The /users/lookup suffix is one of the basic-auth cases in the platform interceptor. Like a
   * field map, the query map rejects null keys or values.
   */
  @GET("users/lookup")
  public abstract Call<ResponseBody> lookupUser(@QueryMap Map<String, String> query);
  
  /**
   * Marks the message read with a PUT to its own path, the same path deleteMessage targets with
   * DELETE.
   */
  @PUT("circles/{circleId}/threads/{threadId}/message/{messageId}")
  public abstract Call<Void> markMessageAsRead(@Path("circleId") String circleId, @Path("threadId") String threadId, @Path("messageId") String messageId);
  
  @FormUrlEncoded
  @POST("circles/{circleId}/membercheckin")
  public abstract Call<Void> memberCheckin(@Path("circleId") String circleId, @FieldMap Map<String, String> fields);
  
  /**
   * Posts a raw RequestBody and reads the reply into the same WatchList type that the GET above
   * returns.
   */
  @POST("circles/{circleId}/driverbehavior/watchlist")
  public abstract Call<DriverBehaviorResponse.WatchList> postDriverBehaviorWatchList(@Path("circleId") String circleId, @Body RequestBody body);
  
  @FormUrlEncoded
  @POST("circles/{circleId}/members/{memberId}/request")
  public abstract Call<ResponseBody> postMemberRequest(@Path("circleId") String circleId, @Path("memberId") String memberId, @Field("type") String type);
  
  @FormUrlEncoded
  @POST("places/violation/{id}")
  public abstract Call<ResponseBody> postPlaceViolation(@Path("id") String id, @FieldMap Map<String, String> fields);
  
  @POST("circles/{circleId}/smartRealTime/start")
  public abstract Call<Void> postStartSmartRealTime(@Path("circleId") String circleId);
  
  /**
   * Like the other premium calls around it, this carries only the circle id and posts an empty
   * body.
   */
  @POST("circles/{circleId}/premium/advisor/hangup")
  public abstract Call<Void> premiumAdvisorHangup(@Path("circleId") String circleId);
  
  /**
   * The answer is parsed into PhoneNumberContainer.
   */
  @POST("circles/{circleId}/premium/advisor")
  public abstract Call<PhoneNumberContainer> premiumAdvisorPhoneNumber(@Path("circleId") String circleId);
  
  @POST("circles/{circleId}/premium/lostPhone")
  public abstract Call<Void> premiumLostPhone(@Path("circleId") String circleId);
  
  /**
   * Card details go as bracketed form names such as card[number], each under Retrofit's form
   * encoding, and null values among them are skipped.
   */
  @FormUrlEncoded
  @POST("circles/{circleId}/premium/purchase")
  public abstract Call<Void> premiumPurchaseCreditCard(@Path("circleId") String circleId, @Field("purchaseType") String purchaseType, @Field("planType") String planType, @Field("skuId") String skuId, @Field("card[name]") String cardName, @Field("card[number]") String cardNumber, @Field("card[expYear]") String cardExpYear, @Field("card[expMonth]") String cardExpMonth);
  
  /**
   * Shares the purchase path with the card and no-commitment variants, with the product, receipt
   * and appId fields in place of the card fields.
   */
  @FormUrlEncoded
  @POST("circles/{circleId}/premium/purchase")
  public abstract Call<Void> premiumPurchaseInApp(@Path("circleId") String circleId, @Field("purchaseType") String purchaseType, @Field("planType") String planType, @Field("skuId") String skuId, @Field("productId") String productId, @Field("receipt") String receipt, @Field("appId") String appId);
  
  /**
   * The Completable completes on a 2xx status and errors otherwise, discarding the body.
   */
  @FormUrlEncoded
  @POST("circles/{circleId}/premium/purchase")
  public abstract Completable premiumPurchaseNoCommitment(@Path("circleId") String circleId, @Field("purchaseType") String purchaseType, @Field("planType") String planType, @Field("skuId") String skuId);
  
  /**
   * Result wraps either the response or the network error as an item, so this Single does not
   * signal onError for HTTP or IO failures, and callers must inspect the Result. userTag is always
   * sent.
   */
  @PUT("circles/{circleId}/users/{userId}/driverbehavior/trips/{tripId}")
  public abstract Single<Result<Object>> putDriveUserModeTag(@Path("circleId") String circleId, @Path("userId") String userId, @Path("tripId") String tripId, @Query("usertag") int userTag);
  
  /**
   * isAdmin goes as an int form field, sent as its decimal text.
   */
  @FormUrlEncoded
  @PUT("circles/{circleId}/members/{memberId}/permissions")
  public abstract Call<ResponseBody> putMemberPermission(@Path("circleId") String circleId, @Path("memberId") String memberId, @Field("isAdmin") int isAdmin);
  
  @FormUrlEncoded
  @PUT("circles/{circleId}/member/preferences")
  public abstract Call<PreferencesResponse> putMemberPreferences(@Path("circleId") String circleId, @FieldMap Map<String, String> fields);
  
  /**
   * Same endpoint as putMemberPreferences, with only shareLocation in the form.
   */
  @FormUrlEncoded
  @PUT("circles/{circleId}/member/preferences")
  public abstract Call<PreferencesResponse> putMemberPreferences_shareLocation(@Path("circleId") String circleId, @Field("shareLocation") String shareLocation);
  
  @FormUrlEncoded
  @PUT("circles/{circleId}/places/{placeId}/alerts")
  public abstract Call<ResponseBody> putPlaceAlerts(@Path("circleId") String circleId, @Path("placeId") String placeId, @FieldMap Map<String, String> fields);
  
  /**
   * Same placeack endpoint as reactToCheckinMessages, but sent as six form fields instead of a
   * JSON body. Any null field is left out.
   */
  @FormUrlEncoded
  @POST("placeack")
  public abstract Call<Void> reactTo(@Field("account_id") String accountId, @Field("user_id") String userId, @Field("type") String type, @Field("source") String source, @Field("sourceId") String sourceId, @Field("name") String name);
  
  /**
   * CheckinReactionRequest is written as JSON by the Gson converter.
   */
  @POST("placeack")
  public abstract Call<Void> reactToCheckinMessages(@Body CheckinReactionRequest request);
  
  @FormUrlEncoded
  @POST("users/devices")
  public abstract Call<Void> registerDeviceToUser(@FieldMap Map<String, String> fields);
  
  /**
   * Null values among these three are omitted from the form.
   */
  @FormUrlEncoded
  @POST("paidAcqUser")
  public abstract Call<Void> reportPaidAcq(@Field("mediaSource") String mediaSource, @Field("campaign") String campaign, @Field("appsflyer_id") String appsflyerId);
  
  /**
   * Sends a MemberAlerts object as JSON to the path that getMemberAlerts reads from, so a fetched
   * value can be edited and sent back.
   */
  @PUT("circles/{circleId}/member/alerts")
  public abstract Call<Void> saveMemberAlerts(@Path("circleId") String circleId, @Body MemberAlerts memberAlerts);
  
  @FormUrlEncoded
  @POST("users/forgotPassword")
  public abstract Call<Void> sendForgotPasswordRequest(@FieldMap Map<String, String> fields);
  
  /**
   * Everything travels in three headers on a body-less PUT, and a null header value is left off
   * the request.
   */
  @PUT("locations")
  public abstract Call<LocationPutResponse> sendLocation(@Header("X-Location-Metadata") String locationMetadata, @Header("Geolocation") String geolocation, @Header("X-UserContext") String userContext);
  
  /**
   * The whole batch is one form field, so the caller serializes it to a string first.
   */
  @FormUrlEncoded
  @POST("locations/batch")
  public abstract Call<Void> sendLocationBatch(@Field("batch") String batch);
  
  /**
   * receiverIds is a single string field, and clientMessageId is sent alongside the message text.
   */
  @FormUrlEncoded
  @POST("circles/{circleId}/threads/message")
  public abstract Call<ResponseBody> sendMessage(@Path("circleId") String circleId, @Field("receiverIds") String receiverIds, @Field("message") String message, @Field("clientMessageId") String clientMessageId);
  
  /**
   * Adds photo fields to sendMessage's form. photoWidth and photoHeight are primitives, so they
   * are always sent.
   */
  @FormUrlEncoded
  @POST("circles/{circleId}/threads/message")
  public abstract Call<ResponseBody> sendMessageWithPhoto(@Path("circleId") String circleId, @Field("receiverIds") String receiverIds, @Field("message") String message, @Field("clientMessageId") String clientMessageId, @Field("photoURL") String photoUrl, @Field("photoWidth") int photoWidth, @Field("photoHeight") int photoHeight);
  
  /**
   * All activities travel in one string field that the caller prepares.
   */
  @FormUrlEncoded
  @POST("activities")
  public abstract Call<Void> sendPhysicalActivities(@Field("activities") String activities);
  
  @Deprecated
  @FormUrlEncoded
  @POST("circles/{circleId}/messages")
  public abstract Call<ResponseBody> sendStatus(@Path("circleId") String circleId, @Field("type") String type);
  
  /**
   * The platform interceptor returns false for a sendValidationSms URL that contains Tim, so this
   * call is not a basic-auth request.
   */
  @FormUrlEncoded
  @POST("Tim/sendValidationSms")
  public abstract Call<Void> sendTimValidationSms(@FieldMap Map<String, String> fields);
  
  /**
   * This path ends in /sendValidationSms without Tim, which is one of the basic-auth cases in the
   * platform interceptor.
   */
  @FormUrlEncoded
  @POST("users/sendValidationSms")
  public abstract Call<Void> sendValidationSms(@FieldMap Map<String, String> fields);
  
  @FormUrlEncoded
  @POST("share")
  public abstract Call<ResponseBody> shareLife360(@FieldMap Map<String, String> fields);

  /**
   * Sends the circle's invites again; "invites" is a JSON array of the invitees.
   */
  @FormUrlEncoded
  @POST("circles/{circleId}/invites")
  public abstract Call<ResponseBody> resendInvites(@Path("circleId") String circleId, @FieldMap Map<String, String> fields);
  
  /**
   * A null name or type is omitted, so passing one null sends only the other field.
   */
  @FormUrlEncoded
  @PUT("circles/{circleId}")
  public abstract Call<Circle> updateCircle(@Path("circleId") String circleId, @Field("name") String name, @Field("type") String type);
  
  /**
   * Unlike createPlace there is no type field, and address is sent only when it is non-null.
   */
  @FormUrlEncoded
  @PUT("circles/{circleId}/places/{placeId}")
  public abstract Call<Place> updatePlace(@Path("circleId") String circleId, @Path("placeId") String placeId, @Field("name") String name, @Field("latitude") double latitude, @Field("longitude") double longitude, @Field("radius") float radius, @Field("address") String address);
  
  /**
   * A PUT to users, which the basic-auth rule for POST /users does not match.
   */
  @FormUrlEncoded
  @PUT("users")
  public abstract Call<Void> updateUser(@FieldMap Map<String, String> fields);
  
  /**
   * The part from the platform's getMultiPartFromFile is named photo. A null part is skipped by
   * Retrofit.
   */
  @Multipart
  @POST("circles/{circleId}/emergencyContacts/{contactId}/avatar")
  public abstract Call<ResponseBody> uploadEmergencyContactAvatar(@Path("circleId") String circleId, @Path("contactId") String contactId, @Part MultipartBody.Part photo);
  
  /**
   * Two parts are sent in order. The platform helpers build a photo part from a file and plain
   * text parts from name and value pairs.
   */
  @Multipart
  @POST("circles/{circleId}/members/{memberId}/avatar")
  public abstract Call<AvatarUploadResponse> uploadMemberAvatar(@Path("circleId") String circleId, @Path("memberId") String memberId, @Part MultipartBody.Part firstPart, @Part MultipartBody.Part secondPart);
  
  /**
   * Same two-part layout as uploadMemberAvatar, without circle or member ids.
   */
  @Multipart
  @POST("users/avatar")
  public abstract Call<AvatarUploadResponse> uploadUserAvatar(@Part MultipartBody.Part firstPart, @Part MultipartBody.Part secondPart);
  
  /**
   * Pending invites of the signed-in user, and their answers; the invite's secret goes as the
   * "secret" form field.
   */
  @GET("users/invites/pending")
  public abstract Call<ResponseBody> getPendingInvites();
  
  /**
   * secret goes as a form field and is dropped when null.
   */
  @FormUrlEncoded
  @POST("invites/{inviteId}/accept")
  public abstract Call<Void> acceptInvite(@Path("inviteId") String inviteId, @Field("secret") String secret);
  
  /**
   * Same shape as acceptInvite, on the decline path.
   */
  @FormUrlEncoded
  @POST("invites/{inviteId}/decline")
  public abstract Call<Void> declineInvite(@Path("inviteId") String inviteId, @Field("secret") String secret);
  
  /**
   * To-do lists, their items and settings.
   */
  @GET("lists")
  public abstract Call<ResponseBody> getLists();
  
  /**
   * circleId is a primitive long, so this overload always adds it, while the no-argument getLists
   * sends none.
   */
  @GET("lists")
  public abstract Call<ResponseBody> getLists(@Query("circleId") long circleId);
  
  @GET("lists/{listId}")
  public abstract Call<ResponseBody> getList(@Path("listId") String listId);
  
  @FormUrlEncoded
  @POST("lists")
  public abstract Call<ResponseBody> postLists(@FieldMap Map<String, String> fields);
  
  /**
   * Updates the list by listId alone with the given field map.
   */
  @FormUrlEncoded
  @PUT("lists/{listId}")
  public abstract Call<ResponseBody> putLists(@Path("listId") String listId, @FieldMap Map<String, String> fields);
  
  @DELETE("lists/{listId}")
  public abstract Call<Void> deleteList(@Path("listId") String listId);
  
  /**
   * Items are created under their list's path, but updated and deleted by item id alone under
   * lists/listItems.
   */
  @FormUrlEncoded
  @POST("lists/{listId}/listItems")
  public abstract Call<ResponseBody> postListItem(@Path("listId") String listId, @FieldMap Map<String, String> fields);
  
  @FormUrlEncoded
  @PUT("lists/listItems/{itemId}")
  public abstract Call<ResponseBody> putListItem(@Path("itemId") String itemId, @FieldMap Map<String, String> fields);
  
  @DELETE("lists/listItems/{itemId}")
  public abstract Call<Void> deleteListItem(@Path("itemId") String itemId);
  
  @GET("lists/{listId}/settings")
  public abstract Call<ToDoListSettings> getListSettings(@Path("listId") String listId);
  
  /**
   * Writes settings with a POST to the same path that getListSettings reads.
   */
  @FormUrlEncoded
  @POST("lists/{listId}/settings")
  public abstract Call<Void> putListSettings(@Path("listId") String listId, @FieldMap Map<String, String> fields);
  
  /**
   * The same trip as getUserDriveDetailsReactive, as a Call.
   */
  @GET("circles/{circleId}/users/{userId}/driverbehavior/trips/{tripId}")
  public abstract Call<DrivesFromHistory> getUserDriveDetails(@Path("circleId") String circleId, @Path("userId") String userId, @Path("tripId") String tripId);
  
  /**
   * Reports the device's issue state, such as "locationServices" as "1" or "0".
   */
  @FormUrlEncoded
  @PUT("users/issues")
  public abstract Call<Void> updateUserIssues(@FieldMap Map<String, String> fields);
}
