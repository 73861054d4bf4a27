// Stand-in for the legacy Places API's AutocompletePrediction (com.google.android.gms.location.places.AutocompletePrediction).
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public interface AutocompletePrediction {

    /** The whole text, with the part matching the query styled by matchStyle when one is given. */
    CharSequence getFullText(CharacterStyle matchStyle);

    String getPlaceId();
}
