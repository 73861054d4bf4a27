/*
 * Gives Life360Api methods bodies that each return null and do nothing else, so a concrete
 * subclass overrides only the endpoints it needs and inherits null for the rest. No state is kept
 * and no method calls another, so the order of calls does not matter. A caller that reaches a
 * method not overridden gets null back, whatever the declared type: a Retrofit Call, or an RxJava
 * Single, Observable or Completable. Invoking any method on that value throws
 * NullPointerException.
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
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Declared abstract, so it is only used through subclasses; any Life360Api method not given a body
 * here stays abstract until a subclass supplies one.
 */
public abstract class AbstractLife360Api implements Life360Api {
    /**
     * Call stubs like this one return null rather than a Call, so code that goes straight to
     * execute() or enqueue() on the result fails with NullPointerException unless a subclass
     * overrides the method.
     */
    public Call<User> getUser() {
        return null;
    }

    public Call<Void> deleteUser() {
        return null;
    }

    /**
     * The field maps passed to createUser, updateUser, loginUser and the SMS methods are never
     * read here; an override decides how the keys become request fields.
     */
    public Call<ResponseBody> createUser(Map<String, String> fieldMap) {
        return null;
    }

    public Call<Void> updateUser(Map<String, String> fieldMap) {
        return null;
    }

    public Call<Void> sendValidationSms(Map<String, String> fieldMap) {
        return null;
    }

    public Call<Void> sendForgotPasswordRequest(Map<String, String> fieldMap) {
        return null;
    }

    /**
     * smsCode is a separate parameter from fieldMap; the stub reads neither.
     */
    public Call<ResponseBody> attemptPhoneValidation(String smsCode, Map<String, String> fieldMap) {
        return null;
    }

    public Call<ResponseBody> loginUser(Map<String, String> fieldMap) {
        return null;
    }

    public Call<Void> checkLoginInfo(Map<String, String> fieldMap) {
        return null;
    }

    public Call<Void> deleteUserAuthToken(String appId) {
        return null;
    }

    public Call<Void> registerDeviceToUser(Map<String, String> fieldMap) {
        return null;
    }

    public Call<Void> joinCircleWithCode(String circleId, String code) {
        return null;
    }

    /**
     * Returns a raw ResponseBody rather than a parsed model, so turning the reply into a circle id
     * falls to whoever calls an override.
     */
    public Call<ResponseBody> lookupCircleIdForCode(String code) {
        return null;
    }

    public Call<Circles> getCircles() {
        return null;
    }

    public Call<Circle> getCircle(String circleId) {
        return null;
    }

    public Call<Circle> createCircle(String name, String type) {
        return null;
    }

    public Call<Circle> updateCircle(String circleId, String name, String type) {
        return null;
    }

    public Call<Void> deleteCircle(String circleId) {
        return null;
    }

    /**
     * All three location arguments are plain Strings, so any encoding of metadata, position and
     * context into text happens before the call; the stub reads none of them.
     */
    public Call<LocationPutResponse> sendLocation(String locationMetadata, String geolocation, String userContext) {
        return null;
    }

    /**
     * Takes the whole batch as one String rather than as a list of entries.
     */
    public Call<Void> sendLocationBatch(String batch) {
        return null;
    }

    /**
     * since is a long, so a timestamp beyond the int range passes without truncation; the stub
     * ignores it.
     */
    public Call<ResponseBody> getMembersHistory(String circleId, long since) {
        return null;
    }

    /**
     * checkin takes a typed CheckinRequest while memberCheckin below takes a string map; both
     * return Call<Void>, and both stubs return null.
     */
    public Call<Void> checkin(String circleId, CheckinRequest request) {
        return null;
    }

    public Call<Void> memberCheckin(String circleId, Map<String, String> request) {
        return null;
    }

    /**
     * Unlike most methods here, this returns a Single of Result. An override therefore
     * reports HTTP errors as Result values instead of stream errors. This stub returns null, not
     * an empty Single.
     */
    public Single<Result<Object>> putDriveUserModeTag(@Path("circleId") String circleId,
                                                          @Path("userId") String userId,
                                                          @Path("tripId") String tripId,
                                                          @Query("usertag") int usertag) {
        return null;
    }

    public Call<DriverBehaviorResponse.WatchList> getDriverBehaviorWatchList(@Path("circleId") String circleId) {
        return null;
    }

    public Call<DriverBehaviorResponse.WatchList> postDriverBehaviorWatchList(@Path("circleId") String circleId,
                                                                              @Body RequestBody request) {
        return null;
    }

    public Call<ResponseBody> postMemberRequest(String circleId, String userId, String type) {
        return null;
    }

    public Call<ResponseBody> getMemberRequestStatus(String requestId) {
        return null;
    }

    public Call<Places> getGeofences(String circleId) {
        return null;
    }

    /**
     * The premium purchase stubs take payment details as separate Strings and return null; no
     * value is checked or stored.
     */
    @Override public Call<Void> premiumPurchaseInApp(String circleId, String purchaseType, String planType,
            String skuId, String googlePlayProductId, String receipt, String deviceEnvironmentId) {
        return null;
    }

    @Override public Call<Void> premiumPurchaseCreditCard(String circleId, String purchaseType, String planType,
            String skuId, String name, String number, String expirationYear, String expirationMonth) {
        return null;
    }

    /**
     * Returns null even though the type is Completable, so subscribing to the result throws
     * NullPointerException instead of completing.
     */
    @Override public Completable premiumPurchaseNoCommitment(String circleId, String purchaseType, String planType, String skuId) {
        return null;
    }

    @Override public Call<PremiumStatus> getPremiumStatus() {
        return null;
    }

    @Override public Call<Void> premiumLostPhone(String circleId) {
        return null;
    }

    @Override public Call<PhoneNumberContainer> premiumAdvisorPhoneNumber(String circleId) {
        return null;
    }

    @Override public Call<Void> premiumAdvisorHangup(String circleId) {
        return null;
    }

    /**
     * A thumbnail part and a full-size part go in as separate arguments; uploadMemberAvatar
     * further down takes the same pair plus a circle id and a member id.
     */
    @Override
    public Call<AvatarUploadResponse> uploadUserAvatar(MultipartBody.Part mediaPartThumb, MultipartBody.Part mediaPartFull) {
        return null;
    }

    @Override
    public Call<ResponseBody> exchangeLinkForAuthToken(String inviteUdidString, String signupSecret) {
        return null;
    }

    @Override
    public Call<CircleCodeInfo> getActiveCircleCode(String circleId) {
        return null;
    }

    @Override
    public Call<CircleCodeInfo> generateCircleCode(String circleId) {
        return null;
    }

    /**
     * before marks where paging into older messages starts; getThread below takes no such marker.
     */
    public Call<Messages> getThreadBefore(String circleId, String threadId, String before) {
        return null;
    }

    public Call<Messages> getThread(String circleId, String threadId) {
        return null;
    }

    public Call<MessageThreads> getAllMessageThreads() {
        return null;
    }

    /**
     * Raw twin of getAllMessageThreads: it returns ResponseBody instead of parsed MessageThreads,
     * so parsing falls to the caller of an override.
     */
    public Call<ResponseBody> getAllMessageThreadsRaw() {
        return null;
    }

    public Call<Void> markMessageAsRead(String circleId, String threadId, String messageId) {
        return null;
    }

    public Call<Void> deleteMessage(String circleId, String threadId, String messageId) {
        return null;
    }

    public Call<Void> deleteThread(String circleId, String threadId) {
        return null;
    }

    public Call<ResponseBody> sendMessage(String circleId, String recipients, String body, String clientMessageId) {
        return null;
    }

    /**
     * photoWidth and photoHeight are ints that travel with photoUrl; sendMessage above is the same
     * call without the photo fields.
     */
    public Call<ResponseBody> sendMessageWithPhoto(String circleId, String recipients, String body, String clientMessageId,
                                                   String photoUrl, int photoWidth, int photoHeight) {
        return null;
    }

    /**
     * Same parameter shape as sendValidationSms and attemptPhoneValidation above, but these are
     * separate methods, so overriding one leaves the other still returning null.
     */
    public Call<Void> sendTimValidationSms(Map<String, String> fieldMap) {
        return null;
    }

    public Call<ResponseBody> attemptTimPhoneValidation(String smsCode, Map<String, String> fieldMap) {
        return null;
    }

    public Call<ResponseBody> sendStatus(String circleId, String status) {
        return null;
    }

    public Call<ResponseBody> lookupUser(Map<String, String> queryParams) {
        return null;
    }

    /**
     * Two createPlace overloads: this one has no source argument and the one below adds it.
     * Overriding one does not change the other, which keeps returning null.
     */
    public Call<Place> createPlace(String circleId, String name, double latitude, double longitude, float radius, int notify) {
        return null;
    }

    @Override
    public Call<Place> createPlace(String circleId, String name, double latitude, double longitude, float radius,
            int notify, String source) {
        return null;
    }

    public Call<Place> getPlace(String circleId, String id) {
        return null;
    }

    /**
     * updatePlace takes an address but, unlike createPlace, no notify value.
     */
    public Call<Place> updatePlace(String circleId, String id, String name, double latitude, double longitude,
                                   float radius, String address) {
        return null;
    }

    public Call<Void> deletePlace(String circleId, String id) {
        return null;
    }

    @Override
    public Call<ResponseBody> shareLife360(Map<String, String> share) {
        return null;
    }

    @Override
    public Call<Void> sendPhysicalActivities(String activities) {
        return null;
    }

    @Override
    public Call<Void> postStartSmartRealTime(String circleId) {
        return null;
    }

    @Override
    public Call<PreferencesResponse> getMemberPreferences(String circleId) {
        return null;
    }

    @Override
    public Call<PreferencesResponse> putMemberPreferences(String circleId, Map<String, String> options) {
        return null;
    }

    /**
     * Has the same return type as putMemberPreferences but takes the options as a single String
     * instead of a map.
     */
    @Override
    public Call<PreferencesResponse> putMemberPreferences_shareLocation(String circleId, String options) {
        return null;
    }

    @Override
    public Call<Void> reportPaidAcq(String mediaSource, String campaign, String appsflyer_id) {
        return null;
    }

    @Override
    public Call<Void> deleteMember(String circleId, String memberId) {
        return null;
    }

    /**
     * permission is a plain int; the stub accepts any value, including zero and negatives.
     */
    @Override
    public Call<ResponseBody> putMemberPermission(String circleId, String memberId, int permission) {
        return null;
    }

    @Override
    public Call<ResponseBody> getExperiments() {
        return null;
    }

    @Override
    public Call<ResponseBody> postPlaceViolation(String circleId, Map<String, String> options) {
        return null;
    }

    @Override
    public Call<Void> saveMemberAlerts(String circleId, MemberAlerts body) {
        return null;
    }

    /**
     * This returns com.miritec.android.places.data.models.Places, a different type from the
     * imported gson Places returned by getGeofences. The simple names clash, hence the fully
     * qualified form.
     */
    @Override
    public Call<com.miritec.android.places.data.models.Places> getPlaces(String circleId) {
        return null;
    }

    @Override
    public Call<MemberAlerts> getMemberAlerts(String circleId) {
        return null;
    }

    /**
     * Coordinates and the Wi-Fi scan arrive as Strings. The result uses the same
     * places.data.models.Places type as getPlaces.
     */
    @Override
    public Call<com.miritec.android.places.data.models.Places> getNearbyPlaces(String circleId,
                                                                                String latitude,
                                                                                String longitude,
                                                                                String wifiScan) {
        return null;
    }

    @Override
    public Call<ResponseBody> getEmergencyContacts(String circleId) {
        return null;
    }

    @Override
    public Call<ResponseBody> addEmergencyContact(String circleId, RequestBody contact) {
        return null;
    }

    @Override
    public Call<ResponseBody> uploadEmergencyContactAvatar(String circleId, String contactId, MultipartBody.Part mediaPart) {
        return null;
    }

    @Override
    public Call<Void> deleteEmergencyContact(String circleId, String contactId) {
        return null;
    }

    @Override
    public Call<AvatarUploadResponse> uploadMemberAvatar(String circleId,
                                                         String memberId,
                                                         MultipartBody.Part mediaPartThumb,
                                                         MultipartBody.Part mediaPartFull) {
        return null;
    }

    /**
     * Six String arguments of the same type: swapping two still compiles, so call sites must match
     * the declared order exactly.
     */
    @Override
    public Call<Void> reactTo(String account_id,
                              String user_id,
                              String type,
                              String source,
                              String sourceId,
                              String name) {
        return null;
    }

    @Override
    public Call<Void> reactToCheckinMessages(CheckinReactionRequest checkinReactionRequest) {
        return null;
    }

    @Override
    public Call<Void> cancelEmergencyResponse() {
        return null;
    }

    /**
     * Drive history appears in three forms: this Call, getUserDrivesForType as a Single over a
     * time range, and getUserDriveDetailsReactive as an Observable taking the same three ids as
     * this method.
     */
    public Call<DrivesFromHistory> getUserDriveDetails(String circleId, String memberId, String tripId){
        return null;
    }

    /**
     * startTime and endTime are longs; the stub checks no ordering between them.
     */
    @Override
    public Single<DrivesFromHistory> getUserDrivesForType(String circleId, String memberId, long startTime, long endTime, String eventType) {
        return null;
    }

    @Override
    public Observable<DrivesFromHistory> getUserDriveDetailsReactive(String circleId, String memberId, String tripId) {
        return null;
    }

    /**
     * The bounding-box corners come in as Strings, top pair first, the same layout that
     * getOffenders uses below.
     */
    @Override
    public Call<ResponseBody> getCrimes(String topLatitude, String topLongitude,
                                        String bottomLatitude, String bottomLongitude) {
        return null;
    }

    @Override
    public Call<ResponseBody> getOffenders(String topLatitude, String topLongitude,
                                           String bottomLatitude, String bottomLongitude) {
        return null;
    }

    @Override
    public Call<ResponseBody> getSafetyPoints(String lat, String longitude) {
        return null;
    }

    /**
     * weeksAgo is an int offset in weeks; the stub returns null for every value, zero included.
     */
    @Override
    public Single<DriveReportStats> getDrivingStats(String circleId,
                                                        String memberId,
                                                        int weeksAgo) {
        return null;
    }

    @Override
    public Call<ResponseBody> getPlaceAlerts(String circleId, String placeId) {
        return null;
    }

    @Override
    public Call<ResponseBody> putPlaceAlerts(String circleId, String placeId, Map<String, String> body) {
        return null;
    }

    /**
     * Raw form of getAllPlaceAlerts below, which returns parsed PlaceAlertSettings instead of a
     * ResponseBody.
     */
    @Override
    public Call<ResponseBody> getAllPlaceAlertsRaw(String circleId) {
        return null;
    }

    @Override
    public Call<PlaceAlertSettings> getAllPlaceAlerts(String circleId) {
        return null;
    }

    /**
     * Declared as an untyped Single<Object>, so an override may emit any value; this one returns
     * null.
     */
    @Override
    public Single<Object> getPreUserExperiments() {
        return null;
    }
}
