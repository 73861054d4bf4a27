/*
 * Holds the list of places the platform returns, filled by Gson and passed between components as a
 * Parcelable. Each Place writes its five strings in a fixed order and reads them back in that
 * order. The outer object writes the list as a typed list of Place.
 */
package com.miritec.android.core.models.gson;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The platform's reply to a location put: the places (geofences) to watch locally. Coordinates and
 * radius come as strings, as the platform sends them.
 */
public class LocationPutResponse implements Parcelable {

    /**
     * Coordinates and radius stay as strings, so callers parse them to numbers themselves.
     */
    public static class Place implements Parcelable {
        public String id;
        public String name;
        public String latitude;
        public String longitude;
        public String radius;

        public Place() {
        }

        /**
         * The read order must match writeToParcel field for field, or the values would land in the
         * wrong fields.
         */
        protected Place(Parcel in) {
            id = in.readString();
            name = in.readString();
            latitude = in.readString();
            longitude = in.readString();
            radius = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(name);
            dest.writeString(latitude);
            dest.writeString(longitude);
            dest.writeString(radius);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Parcelable creator that rebuilds a Place through the Parcel constructor.
         */
        public static final Creator<Place> CREATOR = new Creator<Place>() {
            @Override
            public Place createFromParcel(Parcel in) {
                return new Place(in);
            }

            @Override
            public Place[] newArray(int size) {
                return new Place[size];
            }
        };
    }

    /**
     * Null when Gson finds no "places" key.
     */
    public List<Place> places;

    public LocationPutResponse() {
    }

    public LocationPutResponse(List<Place> places) {
        this.places = places;
    }

    protected LocationPutResponse(Parcel in) {
        // Never null after unparceling, because writeToParcel always writes a list.
        places = in.createTypedArrayList(Place.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as an empty one, so a null list comes back from the parcel as an
        // empty list.
        dest.writeTypedList(places == null ? new ArrayList<Place>() : places);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LocationPutResponse> CREATOR = new Creator<LocationPutResponse>() {
        @Override
        public LocationPutResponse createFromParcel(Parcel in) {
            return new LocationPutResponse(in);
        }

        @Override
        public LocationPutResponse[] newArray(int size) {
            return new LocationPutResponse[size];
        }
    };
}
