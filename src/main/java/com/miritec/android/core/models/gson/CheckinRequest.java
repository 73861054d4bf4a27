/*
 * Immutable Gson request body for a check-in, holding receiver IDs, a named location with its
 * address, coordinates, type codes, price level and website, plus a second pair of user
 * coordinates; the constructor only copies its arguments, with no validation.
 */
package com.miritec.android.core.models.gson;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CheckinRequest {
    public final ArrayList<String> receiverIds;
    /**
     * Filled from the constructor's source_type argument and sent as selection_type.
     */
    @SerializedName("selection_type") public final String selectionType;
    public final String name;
    public final String source;
    @SerializedName("source_id") public final String sourceId;
    /**
     * Two coordinate pairs are sent: user_latitude/user_longitude here and latitude/longitude
     * below. Being primitives, they are always written, as 0.0 if nothing else was given.
     */
    @SerializedName("user_latitude") public final double userLatitude;
    @SerializedName("user_longitude") public final double userLongitude;
    public final double latitude;
    public final double longitude;
    public final String address;
    public final ArrayList<Integer> types;
    @SerializedName("price_level")public final int priceLevel;
    public final String website;

    public CheckinRequest(ArrayList<String> receiverIds, String source_type, String name, String source,
            String source_id, double user_latitude, double user_longitude,
            double latitude, double longitude, String address, ArrayList<Integer> types,
            int price_level,
            String website) {

        this.receiverIds = receiverIds;
        this.selectionType = source_type;
        this.name = name;
        this.source = source;
        this.sourceId = source_id;
        this.userLatitude = user_latitude;
        this.userLongitude = user_longitude;
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        this.types = types;
        this.priceLevel = price_level;
        this.website = website;
    }
}
