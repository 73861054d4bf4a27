package com.miritec.android.places.data.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Used for serialization/deserialization to/from JSON */
public class Places {

    /**
     * Stays null when the JSON has no "places" key.
     */
    @SerializedName("places")   public List<PlaceInfo> places;

}
