/*
 * A search hit from one provider, with final fields for name, addresses, coordinates, provider
 * type codes, an optional place id and a priority; it can be passed between Android components as
 * a Parcelable. The three constructors differ only in which optional fields they set: the shorter
 * ones leave detailAddress, and possibly types and placeId, null and priority 0. isUsable filters
 * hits by provider and type codes. The parcel constructor lets the Entity base read the id first,
 * then reads fields in exactly the order writeToParcel wrote them.
 */
package com.miritec.placesearch;

import android.os.Parcel;
import android.os.Parcelable;

import com.miritec.model_store.base.entity.Entity;
import com.miritec.model_store.base.entity.Identifier;

import java.util.ArrayList;
import java.util.List;

public class PlaceSearchResult extends Entity<Identifier<String>> implements Parcelable {
    private final String address;
    private final String detailAddress;
    private final Double latitude;
    private final Double longitude;
    private final String name;
    private final int priority;
    private final String placeId;
    private final PlaceSearchType type;
    private final List<Integer> types;

    public PlaceSearchResult(Identifier id,
                             PlaceSearchType type,
                             String name, String address,
                             Double latitude, Double longitude) {
        super(id);
        this.type = type;
        this.name = name;
        this.address = address;
        this.detailAddress = null;
        this.latitude = latitude;
        this.longitude = longitude;
        this.types = null;
        this.placeId = null;
        this.priority = 0;
    }

    public PlaceSearchResult(Identifier id,
                             PlaceSearchType type,
                             String name, String address,
                             Double latitude, Double longitude, List<Integer> types, String placeId, int priority) {
        super(id);
        this.type = type;
        this.name = name;
        this.address = address;
        this.detailAddress = null;
        this.latitude = latitude;
        this.longitude = longitude;
        this.types = types;
        this.placeId = placeId;
        this.priority = priority;
    }

    public PlaceSearchResult(Identifier id,
                             PlaceSearchType type,
                             String name, String address, String detailAddress,
                             Double latitude, Double longitude, List<Integer> types, String placeId, int priority) {
        super(id);
        this.type = type;
        this.name = name;
        this.address = address;
        this.detailAddress = detailAddress;
        this.latitude = latitude;
        this.longitude = longitude;
        this.types = types;
        this.placeId = placeId;
        this.priority = priority;
    }

    /**
     * MAPBOX hits are always usable. GOOGLE hits are usable only when at least one type code is
     * below 1001: [1013, 34] passes because of 34, while [1013] or null fails. Every other type is
     * rejected.
     */
    public boolean isUsable() {
        if (type == PlaceSearchType.MAPBOX) {
            return true;
        } else if(type == PlaceSearchType.GOOGLE) {
            if (types == null) {
                return false;
            } else {

                for (Integer i : types) {
                    if (i < 1001) {
                        return true;
                    }
                }
                return false;
            }

        } else {
            return false;
        }
    }

    public String getName() {
        return name;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public int getPriority() {
        return priority;
    }

    public List<Integer> getTypes() {
        return types;
    }


    public PlaceSearchType getType() {
        return type;
    }

    public String getAddress() {
        return address;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public String getPlaceId() {
        return placeId;
    }

    /**
     * Each code equals the constant's position in declaration order, which the parcel constructor
     * relies on when it maps the written code back through values(). Adding or reordering
     * constants must keep the two in step.
     */
    public enum PlaceSearchType {
        GOOGLE(0),
        FOURSQUARE(1),
        USER_CREATED(2),
        PASSED_IN_PLACE_ENTITY(3),
        MAPBOX(4);

        private final int code;

        PlaceSearchType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

    }


    protected PlaceSearchResult(Parcel in) {
        super(in);
        type = PlaceSearchType.values()[in.readInt()];
        name = in.readString();
        address = in.readString();
        detailAddress = in.readString();
        // Coordinates are read as primitive doubles and boxed, so unparceled results always have
        // non-null latitude and longitude.
        latitude = in.readDouble();
        longitude = in.readDouble();
        // The list is created before reading, so unparceled results always have a non-null types
        // list, unlike results built with the shortest constructor.
        types = new ArrayList<>();
        in.readList(types, ClassLoader.getSystemClassLoader());
        placeId = in.readString();
        priority = in.readInt();
    }

    /**
     * Writes the base fields first, then this class's fields in the same order the parcel
     * constructor reads them. Any new field must be added at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The code is written here, not the ordinal; see PlaceSearchType for why the two must
        // match.
        dest.writeInt(type.getCode());
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(detailAddress);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeList(types);
        dest.writeString(placeId);
        dest.writeInt(this.priority);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild results from a Parcel through the parcel constructor, for example when
     * they are passed as Intent extras.
     */
    public static final Creator<PlaceSearchResult> CREATOR = new Creator<PlaceSearchResult>() {
        @Override
        public PlaceSearchResult createFromParcel(Parcel in) {
            return new PlaceSearchResult(in);
        }

        @Override
        public PlaceSearchResult[] newArray(int size) {
            return new PlaceSearchResult[size];
        }
    };
}
