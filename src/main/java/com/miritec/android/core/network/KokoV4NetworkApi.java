/*
 * Wraps the Retrofit reaction endpoint so that callers send a reaction through one method. It also
 * holds string constants for the reaction, place and activity values that the request carries.
 */
package com.miritec.android.core.network;

import io.reactivex.Completable;

public class KokoV4NetworkApi extends BaseNetworkApi<KokoV4NetworkInterface> {
    public KokoV4NetworkApi(KokoV4NetworkInterface api) {
        super(api);
    }

    /**
     * Passes every argument unchanged, in the same order, to the interface from getApiInterface()
     * and returns that call's Completable as is.
     */
    public Completable react(
            String userId,
            String circleId,
            String reactionType,
            String placeType,
            String activityType,
            String placeName,
            double userLatitude,
            double userLongitude) {
        return getApiInterface()
                .react(
                        userId,
                        circleId,
                        reactionType,
                        placeType,
                        activityType,
                        placeName,
                        userLatitude,
                        userLongitude);
    }

    public static class ReactionType {
        public static final String LIKE = "like";
    }

    /**
     * Values meant for the placeType argument; react itself does not check that a given string is
     * one of them.
     */
    public static class PlaceType {
        public static final String  NAMED      =   "named";
        public static final String  UN_NAMED   =   "unnamed";
        public static final String  FAILED_RGC =   "failed_rgc";
    }

    public static class ActivityType {
        public static final String  STATIONARY = "stationary";
        public static final String  MOVING     = "moving";
    }
}
