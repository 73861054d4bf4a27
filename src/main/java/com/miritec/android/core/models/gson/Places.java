/*
 * Keeps an ordered, mutable list of Place objects with lookup, insert-or-replace and removal by
 * place id. It crosses process boundaries as a Parcel by writing the list as typed Place entries.
 * Lookups scan the list in order, and the first place with a matching id wins.
 */
package com.miritec.android.core.models.gson;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@Deprecated
public class Places implements Parcelable, Iterable<Place> {

    public final static Creator<Places> CREATOR = new Creator<Places>() {
        @Override
        public Places createFromParcel(Parcel in) {
            return new Places(in);
        }

        @Override
        public Places[] newArray(int size) {
            return new Places[size];
        }
    };

    private List<Place> places = new ArrayList<>();

    public Places() {
    }

    /**
     * Makes a deep copy: each Place goes through its copy constructor, so field changes on the
     * copied places don't reach the source.
     */
    public Places(Places other) {
        for (Place p : other) {
            places.add(new Place(p));
        }
    }

    public Places(Parcel parcel) {
        parcel.readTypedList(places, Place.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeTypedList(places);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Place get(int index) {
        return places.get(index);
    }

    public Place getById(String placeId) {
        if (TextUtils.isEmpty(placeId)) {
            return null;
        }

        for (Place place : places) {
            if (placeId.equals(place.id)) {
                return place;
            }
        }
        return null;
    }

    public void add(Place place) {
        places.add(place);
    }

    /**
     * Replaces the first place whose id equals the new one's, keeping its position; if none
     * matches, the place is appended at the end.
     */
    public void addOrUpdate(Place place) {
        String sPlaceId = place.id;
        for (int i = 0; i < size(); i++) {
            if (get(i).id.equals(sPlaceId)) {
                places.set(i, place);
                return;
            }
        }
        places.add(place);
    }

    /**
     * Removes only the first place with this id; later duplicates stay.
     */
    public void remove(String id) {
        Iterator<Place> placeIterator = iterator();
        while (placeIterator.hasNext()) {
            Place place = placeIterator.next();
            if (place.id.equals(id)) {
                placeIterator.remove();
                break;
            }
        }
    }

    public int size() {
        return places.size();
    }

    /**
     * Order doesn't matter here: each place is matched to the first place in other with the same
     * id, then compared with Place.equals(Place). That check covers the inherited location check
     * plus id, name, radius and owner. When ids repeat, every duplicate is compared against that
     * same first match.
     */
    public boolean equals(Places other) {
        if (this == other) {
            return true;
        } else if (other == null || size() != other.size()) {
            return false;
        }

        for (Place place : this) {
            Place otherPlace = other.getById(place.id);
            if (otherPlace == null || !place.equals(otherPlace)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public Iterator<Place> iterator() {
        return places.iterator();
    }
}
