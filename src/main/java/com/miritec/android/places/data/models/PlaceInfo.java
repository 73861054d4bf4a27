/*
 * Immutable value object for one place that can be carried through a Parcel, Gson JSON or a
 * database row. Instances come from the field constructor, from a Google Place (fixed source and
 * selection markers, default radius), from a cursor row via fromCursor, or from a Parcel via
 * CREATOR. Parcel reading and writing must keep the same field order. The database path carries
 * only the core columns: toContentValues writes no types, price level or website, and fromCursor
 * restores them as null, -1 and null.
 */
package com.miritec.android.places.data.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.location.places.Place;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.miritec.utils360.CursorUtils;
import com.miritec.utils360.error_handling.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Place fields that can be serialized to/from JSON and Parcelable.
 */
public final class PlaceInfo implements Parcelable {

    /**
     * Rebuilds instances through the protected Parcel constructor, so the field order there must
     * mirror writeToParcel.
     */
    public static final Creator<PlaceInfo> CREATOR = new Creator<PlaceInfo>() {
        @Override
        public PlaceInfo createFromParcel(Parcel source) {
            return new PlaceInfo(source);
        }

        @Override
        public PlaceInfo[] newArray(int size) {
            return new PlaceInfo[size];
        }
    };

    /** Default (assumed) radius of resulting places. */
    public static final float DEFAULT_PLACE_RADIUS = 304.8f;

    /**
     * The SerializedName keys fix the JSON names, and Gson prefers them over the naming policy set
     * in toJsonString.
     */
    @SerializedName("id")    private final String id;
    @SerializedName("source")    private final String source;
    @SerializedName("source_id")    private final String sourceId;
    @SerializedName("owner_id")    private final String ownerId;
    @SerializedName("name")    private final String name;
    @SerializedName("address")    private final String address;
    @SerializedName("latitude")    private final double latitude;
    @SerializedName("longitude")    private final double longitude;
    @SerializedName("radius")    private final float radius;
    @SerializedName("selection_type")    private final String selectionType;
    /**
     * Held by reference as passed in: an unmodifiable view when built from a Google Place, null
     * when built from a cursor.
     */
    @SerializedName("types")    private final List<Integer> types;
    @SerializedName("price_level")    private final int priceLevel;
    @SerializedName("website")    private final String website;

    protected PlaceInfo(Parcel source) {
        id = source.readString();
        this.source = source.readString();
        sourceId = source.readString();
        ownerId = source.readString();
        name = source.readString();
        address = source.readString();
        latitude = source.readDouble();
        longitude = source.readDouble();
        radius = source.readFloat();
        selectionType = source.readString();
        types = new ArrayList<>();
        // Elements come back as Integer, and a list written as null is read back as an empty list
        // rather than null.
        source.readList(types, PlaceInfo.class.getClassLoader());
        priceLevel = source.readInt();
        website = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor exactly, so a new field goes at the
        // same position in both.
        dest.writeString(id);
        dest.writeString(source);
        dest.writeString(sourceId);
        dest.writeString(ownerId);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeFloat(radius);
        dest.writeString(selectionType);
        dest.writeList(types);
        dest.writeInt(priceLevel);
        dest.writeString(website);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() { return id; }

    public String getSource() {
        return source;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getName() { return name; }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() { return radius; }

    public String getSelectionType() {
        return selectionType;
    }

    /**
     * Returns the stored list itself, so callers get the object given to the constructor, which
     * may be null.
     */
    public List<Integer> getTypes() {
        return types;
    }

    public int getPriceLevel() {
        return priceLevel;
    }

    public String getWebsite() {
        return website;
    }

    /**
     * Reads the cursor's current row by column name, taking the id from place_id. Returns null for
     * a null cursor. When source, source_id or name is null it reports a failure and returns null,
     * so callers must handle null.
     */
    public static PlaceInfo fromCursor(Cursor c) {
        if (c == null)
            return null;
        String placeId = CursorUtils.getString(c, "place_id");
        String source = CursorUtils.getString(c, "source");
        String sourceId = CursorUtils.getString(c, "source_id");
        String ownerId = CursorUtils.getString(c, "owner_id");
        String selectionType = CursorUtils.getString(c, "selection_type");
        String name = CursorUtils.getString(c, "name");
        String address = CursorUtils.getString(c, "address");
        double latitude = CursorUtils.getDouble(c, "latitude");
        double longitude = CursorUtils.getDouble(c, "longitude");
        float radius = CursorUtils.getFloat(c, "radius");

        if (sourceId == null || source == null || name == null) {
            Preconditions.reportFailure();
            return null;
        }

        return new PlaceInfo(placeId, source, sourceId, ownerId, name, address, latitude, longitude, radius,
                selectionType, null, -1, null);
    }

    /** Builds place info from Google Place */
    public PlaceInfo(Place place) {
        // Uses the Google Place id as sourceId and leaves id and ownerId null. The radius is
        // DEFAULT_PLACE_RADIUS rather than any value from the Place, and website is null when the
        // Place has no URI.
        this(
                null,
                "g",
                place.getId(),
                null,
                place.getName().toString(),
                place.getAddress().toString(),
                place.getLatLng().latitude,
                place.getLatLng().longitude,
                DEFAULT_PLACE_RADIUS,
                "t",
                Collections.unmodifiableList(place.getPlaceTypes()),
                place.getPriceLevel(),
                place.getWebsiteUri() == null ? null : place.getWebsiteUri().toString());
    }

    /** Builds place info from fields */
    public PlaceInfo(String id, String source, String sourceId, String ownerId, String name, String address, double latitude,
                     double longitude, float radius, String selectionType, List<Integer> types, int priceLevel, String website) {
        this.id = id;
        this.source = source;
        this.sourceId = sourceId;
        this.ownerId = ownerId;
        this.name = name;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.selectionType = selectionType;
        // Stored without copying, so later changes to the caller's list show through getTypes.
        this.types = types;
        this.priceLevel = priceLevel;
        this.website = website;
    }

    /** Returns distance in meters to other place. */
    public float distanceTo(PlaceInfo other) {
        // Location.distanceBetween puts the distance in results[0] and, given room, the initial
        // and final bearings in results[1] and results[2]; only the distance is returned, in
        // meters.
        float[] results = new float[3];
        Location.distanceBetween(latitude, longitude, other.latitude, other.longitude, results);
        return results[0];
    }

    /** Returns true if this place is a geofence, false otherwise */
    public boolean isGeofence() {
        // TextUtils.equals makes a null source simply yield false.
        return TextUtils.equals(source, "l");
    }

    /** Returns true if this place has an address, false otherwise */
    public boolean hasAddress() {
        // Null and empty addresses both count as absent.
        return !TextUtils.isEmpty(address);
    }

    /**
     * Builds a new Gson on each call; Gson's default exclusions skip static fields such as
     * CREATOR.
     */
    public String toJsonString() {
        return new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create()
                .toJson(this);
    }

    /**
     * Maps fields to the same column names fromCursor reads, plus circle_id from the argument;
     * types, price level and website are left out.
     */
    public ContentValues toContentValues(String circleId) {
        ContentValues values = new ContentValues();
        values.put("place_id", id);
        values.put("circle_id", circleId);
        values.put("source", source);
        values.put("source_id", sourceId);
        values.put("owner_id", ownerId);
        values.put("selection_type", selectionType);
        values.put("name", name);
        values.put("address", address);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("radius", radius);
        return values;
    }
}
