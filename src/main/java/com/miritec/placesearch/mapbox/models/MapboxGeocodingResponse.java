/*
 * Wraps the geocoding reply's feature list, which stays null when the JSON lacks it.
 */
package com.miritec.placesearch.mapbox.models;

import java.util.List;

public class MapboxGeocodingResponse {
    List<MapboxFeature> features;

    public List<MapboxFeature> getFeatures() {
        return features;
    }
}
