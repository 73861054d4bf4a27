/*
 * Declares Retrofit endpoints under circles/{circleId} for check-ins, nearby places, member
 * requests and starting smart real time. KokoPlatform creates the proxy against its default base
 * URL, and KokoNetworkApi forwards to it. Completable and Single returns rely on the RxJava2
 * adapter that KokoPlatform registers.
 */
package com.miritec.koko.api;

import com.miritec.android.core.models.gson.CheckinRequest;
import com.miritec.model_store.base.localstore.PlacesEntity;

import io.reactivex.Completable;
import io.reactivex.Single;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface KokoNetworkInterface
{
	@POST("circles/{circleId}/checkin")
	Single<ResponseBody> checkin(@Path("circleId") String circleId,
	  @Body CheckinRequest checkinRequest);

	/**
	 * Latitude and longitude are path segments, so callers pass them already formatted as strings;
	 * wifiScan is a query parameter.
	 */
	@GET("circles/{circleId}/nearbyplaces/{latitude}/{longitude}")
	Single<PlacesEntity> getNearbyPlaces(
	  @Path("circleId") String circleId,
	  @Path("latitude") String latitude, @Path("longitude") String longitude,
	  @Query("wifiScan") String wifiScan
	);

	@FormUrlEncoded
	@POST("circles/{circleId}/members/{memberId}/request")
	Completable postMemberRequest(@Path("circleId") String circleId,
	  @Path("memberId") String memberId,
	  @Field("type") String type);

	@POST("circles/{circleId}/smartRealTime/start")
	Completable postStartSmartRealTime(@Path("circleId") String circleId);
}
