/*
 * Groups Gson-mapped response shapes as nested classes: a watched flag, a token with a status, and
 * a watch list paired with a string-to-string map. The outer class holds no fields, so its
 * toString always yields the class name with empty parentheses.
 */
package com.miritec.model_store.base.localstore;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.NoArgsConstructor;

public class DriverBehaviorResponse {

    @NoArgsConstructor
    public static final class BeingWatched {
        @SerializedName("beingWatched")
        boolean beingWatched;

        public boolean isBeingWatched() {
            return this.beingWatched;
        }
    }

    @Getter
    public static final class Token implements Serializable {
        @SerializedName("token")
        private final String token;
        @SerializedName("status")
        private final String status;

        public Token(String token, String status) {
            this.token = token;
            this.status = status;
        }
    }

    public static final class WatchList {
        @SerializedName("watchlist")
        List<String> watchList;
        /**
         * The JSON key is sdkEnabled, not the Java name, so a rename here must keep the annotation
         * value; setSdkStatus replaces the whole map.
         */
        @SerializedName("sdkEnabled")
        Map<String, String> sdkStatus;

        public List<String> getWatchList() {
            return this.watchList;
        }

        public Map<String, String> getSdkStatus() {
            return this.sdkStatus;
        }

        public void setSdkStatus(Map<String, String> sdkStatus) {
            this.sdkStatus = sdkStatus;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("DriverBehaviorResponse.WatchList(super=");
            // super here is Object, so this appends the class name and identity hash code rather
            // than any field values.
            sb.append(super.toString());
            sb.append(", watchList=");
            sb.append(this.getWatchList());
            sb.append(", sdkStatus=");
            sb.append(this.getSdkStatus());
            sb.append(")");
            return sb.toString();
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("DriverBehaviorResponse(");
        sb.append(")");
        return sb.toString();
    }
}
