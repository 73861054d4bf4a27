// Stand-in for the legacy Places API's Place (com.google.android.gms.location.places.Place).
package com.google.android.gms.location.places;

import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public interface Place {

    String getId();

    CharSequence getName();

    CharSequence getAddress();

    LatLng getLatLng();

    List<Integer> getPlaceTypes();

    /** 0 to 4, or -1 when unknown. */
    int getPriceLevel();

    Uri getWebsiteUri();
}
