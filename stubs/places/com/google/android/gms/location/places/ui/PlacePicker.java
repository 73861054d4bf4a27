// Stand-in for the legacy Places API's PlacePicker (com.google.android.gms.location.places.ui.PlacePicker): the picker screen is part of Play services and is not here, so building its intent reports Play services as missing.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;

public class PlacePicker {

    private PlacePicker() {
    }

    /** The place picked; no picker runs here, so there is never one. */
    public static Place getPlace(Intent intent, Context context) {
        return null;
    }

    public static class IntentBuilder {

        public IntentBuilder() {
        }

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            throw new GooglePlayServicesNotAvailableException(ConnectionResult.SERVICE_MISSING);
        }
    }
}
