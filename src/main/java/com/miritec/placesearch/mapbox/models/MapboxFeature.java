/*
 * Holds one geocoding feature as Gson maps it from JSON: id, full place name, and the raw geometry
 * and properties objects. MapboxPlaceSearch reads these key by key to build titles and
 * coordinates.
 */
package com.miritec.placesearch.mapbox.models;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MapboxFeature implements Serializable {
    @SerializedName("id")
    public String id;

    @SerializedName("place_name")
    String placeName;

    @SerializedName("geometry")
    JsonObject geometry;

    @SerializedName("properties")
    JsonObject properties;

    public String getId() {
        return id;
    }

    public String getPlaceName() {
        return placeName;
    }

    public JsonObject getProperties() {
        return properties;
    }

    public JsonObject getGeometry() {
        return geometry;
    }
}
