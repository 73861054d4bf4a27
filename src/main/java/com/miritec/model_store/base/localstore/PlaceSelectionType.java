/*
 * Lists the ways a place location was chosen; Gson serializes each constant by its one-letter
 * SerializedName. toString returns the lowercased first letter of the constant name, which equals
 * that value here: g, t, c and p.
 */
package com.miritec.model_store.base.localstore;

import com.google.gson.annotations.SerializedName;

/**
 * Enum for Tagging "Places" based on Selection Type
 */


public enum PlaceSelectionType {
    @SerializedName("g")     GEOFENCE,
    @SerializedName("t")        THIRD_PARTY,
    @SerializedName("c")            CURRENT_LOCATION,
    @SerializedName("p")                PREVIOUS_CHECKIN;

    @Override
    public String toString() {
        return name().substring(0, 1).toLowerCase();
    }
}
