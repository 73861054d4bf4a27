/*
 * Keeps an ordered list of Place objects for a circle and supports lookup, insertion, replacement
 * and removal by place id. The list round-trips through a Parcel as a typed list using
 * Place.CREATOR. The copy constructor deep-copies each place through Place's copy constructor.
 * Iteration hands out the backing list's own iterator, so remove and the for-each loops in the
 * copy constructor and equals all work on the same list.
 */
package com.miritec.android.models.gson;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import com.miritec.android.core.models.gson.Place;

public class Places implements Parcelable, Iterable<Place> {

    public static final String BASE_URL = "https://android.example/v3/circles/%s/places";

    private List<Place> places;

    public Places() {
        this.places = new ArrayList<Place>();
    }

    public Places(Parcel in) {
        places = new ArrayList<Place>();
        in.readTypedList(places, Place.CREATOR);
    }

    public Places(Places other) {
        places = new ArrayList<Place>();
        for (Place p : other) {
            places.add(new Place(p));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, final int flags) {
        out.writeTypedList(places);
    }

    public static final Parcelable.Creator<Places> CREATOR = new Places$1();

    public Place get(int index) {
        return places.get(index);
    }

    /**
     * Returns the first place whose id equals placeId; returns null for a null or empty id or when
     * nothing matches.
     */
    public Place getById(String placeId) {
        if (!TextUtils.isEmpty(placeId)) {
            for (Place place : places) {
                if (placeId.equals(place.id)) {
                    return place;
                }
            }
        }
        return null;
    }

    public void add(Place place) {
        places.add(place);
    }

    /**
     * Replaces the first place with the same id in its own position, so order is kept; otherwise
     * the place is appended. Example: ids [a, b] plus an updated b give [a, b'], while a new c
     * gives [a, b, c].
     */
    public void addOrUpdate(Place place) {
        String placeId = place.id;
        for (int i = 0; i < size(); i++) {
            if (get(i).id.equals(placeId)) {
                places.set(i, place);
                return;
            }
        }
        places.add(place);
    }

    /**
     * Removes only the first match, going through the iterator so the list is not modified behind
     * the loop; an unknown id leaves the list unchanged.
     */
    public void remove(String placeId) {
        for (Iterator<Place> it = iterator(); it.hasNext();) {
            Place place = it.next();
            if (place.id.equals(placeId)) {
                it.remove();
                break;
            }
        }
    }

    public int size() {
        return places.size();
    }

    /**
     * Compares without regard to order: the sizes must match and each place here needs an equal
     * place with the same id in other. Example: [a, b] equals [b, a].
     */
    public boolean equals(Places other) {

        if (this == other) return true;

        if (other == null || size() != other.size()) return false;

        for (Place p : this) {
            Place otherP = other.getById(p.id);
            if (otherP == null || !p.equals(otherP)) return false;
        }

        return true;
    }

    @Override
    public Iterator<Place> iterator() {
        return places.iterator();
    }
}
