// Stand-in for the legacy Places API's PlaceLikelihood (com.google.android.gms.location.places.PlaceLikelihood).
package com.google.android.gms.location.places;

public interface PlaceLikelihood {

    Place getPlace();

    float getLikelihood();
}
