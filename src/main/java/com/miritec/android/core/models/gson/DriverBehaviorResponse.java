/*
 * Container for three small Gson response models: a token with its status, a watch list with a map
 * of SDK status strings, and a single being-watched flag; the outer class holds no state of its
 * own.
 */
package com.miritec.android.core.models.gson;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class DriverBehaviorResponse {

    public static final class Token implements Serializable {

        /**
         * Final and set only through the constructor, so a Token never changes after creation;
         * Serializable lets it be passed where Java serialization is used.
         */
        @SerializedName("token") private final String token;
        @SerializedName("status") private final String status;

        public String getToken() {
            return token;
        }

        public String getStatus() {
            return status;
        }

        public Token(String token, String status) {
            this.token = token;
            this.status = status;
        }
    }

    public static final class WatchList {

        @SerializedName("watchlist") List<String> watchList;
        @SerializedName("sdkEnabled") Map<String, String> sdkStatus;

        public List<String> getWatchList() {
            return watchList;
        }

        public Map<String, String> getSdkStatusList() {
            return sdkStatus;
        }
    }

    public static final class BeingWatched {

        @SerializedName("beingWatched") boolean beingWatched;

        public boolean isBeingWatched() {
            return beingWatched;
        }
    }
}
