/*
 * Declares the reaction endpoint: react sends a form-encoded POST to v4/reaction with each
 * argument under its named form field, and its Completable carries only completion or error, no
 * response body.
 */
package com.miritec.android.core.network;

import io.reactivex.Completable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface KokoV4NetworkInterface {
    @POST("v4/reaction")
    @FormUrlEncoded
    Completable react(
            @Field("user_id") String userId,
            @Field("circle_id") String circleId,
            @Field("reaction_type") String reactionType,
            @Field("place_type") String placeType,
            @Field("activity_type") String activityType,
            @Field("place_name") String placeName,
            @Field("user_latitude") double userLatitude,
            @Field("user_longitude") double userLongitude);
}
