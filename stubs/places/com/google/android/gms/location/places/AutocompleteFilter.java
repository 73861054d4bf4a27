// Stand-in for the legacy Places API's AutocompleteFilter (com.google.android.gms.location.places.AutocompleteFilter); the code passes none.
package com.google.android.gms.location.places;

public class AutocompleteFilter {
}
