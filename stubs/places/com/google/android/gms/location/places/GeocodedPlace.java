// Part of the legacy Places stand-in: a Place, place likelihood and autocomplete prediction made from a platform Geocoder address.
package com.google.android.gms.location.places;

import android.location.Address;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

final class GeocodedPlace implements Place, PlaceLikelihood, AutocompletePrediction {

    private final String id;
    private final String name;
    private final String address;
    private final LatLng latLng;
    private final Uri website;
    private final float likelihood;
    private final String query;

    GeocodedPlace(Address a, float likelihood, String query) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(a.getAddressLine(i));
        }
        this.address = text.toString();
        this.name = a.getFeatureName() != null ? a.getFeatureName() : address;
        this.latLng = new LatLng(a.getLatitude(), a.getLongitude());
        // The id is the coordinates to six decimals, such as 1.500000,-2.250000, rather than a
        // real Places place ID.
        this.id = String.format(Locale.US, "%.6f,%.6f", a.getLatitude(), a.getLongitude());
        this.website = a.getUrl() != null ? Uri.parse(a.getUrl()) : null;
        this.likelihood = likelihood;
        this.query = query;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public CharSequence getName() {
        return name;
    }

    @Override
    public CharSequence getAddress() {
        return address;
    }

    @Override
    public LatLng getLatLng() {
        return latLng;
    }

    @Override
    public List<Integer> getPlaceTypes() {
        // Always empty here, whereas real Places results carry type codes.
        return Collections.emptyList();
    }

    @Override
    public int getPriceLevel() {
        return -1;
    }

    @Override
    public Uri getWebsiteUri() {
        return website;
    }

    @Override
    public Place getPlace() {
        return this;
    }

    @Override
    public float getLikelihood() {
        return likelihood;
    }

    @Override
    public CharSequence getFullText(CharacterStyle matchStyle) {
        SpannableString text = new SpannableString(address);
        if (matchStyle != null && query != null && query.length() > 0) {
            // Only the first case-insensitive occurrence of the whole query is styled, whereas
            // real Places marks the matched ranges the service reports.
            int start = address.toLowerCase(Locale.getDefault()).indexOf(query.toLowerCase(Locale.getDefault()));
            if (start >= 0) {
                text.setSpan(CharacterStyle.wrap(matchStyle), start, start + query.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return text;
    }

    @Override
    public String getPlaceId() {
        return id;
    }
}
