package com.miritec.model_store.base.localstore;

import com.google.gson.annotations.SerializedName;

/**
 * Enum for Tagging "Places" based on Source (Who generated this Place info)
 */

public enum PlaceSource {
    @SerializedName("g")    GOOGLE,
    @SerializedName("m")        MAPBOX,
    @SerializedName("f")            FOURSQUARE,
    @SerializedName("l")                LIFE360,
    @SerializedName("u")                    USER_CREATED;

    /**
     * Gives the lowercase first letter, matching each SerializedName value, e.g. LIFE360 gives "l"
     * and USER_CREATED gives "u". Parcel code uses name(), not this.
     */
    @Override
    public String toString() {
        return name().substring(0, 1).toLowerCase();
    }
}
