// Stand-in for the legacy Places API's PlaceFilter (com.google.android.gms.location.places.PlaceFilter); the code passes none.
package com.google.android.gms.location.places;

public class PlaceFilter {
}
