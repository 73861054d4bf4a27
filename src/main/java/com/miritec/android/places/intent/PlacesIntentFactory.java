package com.miritec.android.places.intent;

import android.content.Context;
import android.content.Intent;

import com.miritec.android.places.PlacesActivity;

/**
 * Builds the intent that opens a circle's places list.
 */
public class PlacesIntentFactory {

    /**
     * Null for an empty circle id, as PlacesActivity.createIntent gives.
     */
    public static Intent createIntent(Context context, String circleId) {
        return PlacesActivity.createIntent(context, circleId);
    }
}
