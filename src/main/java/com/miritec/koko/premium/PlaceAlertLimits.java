/*
 * Returns the free place-alert count from the feature flags, raised to at least 2; for example, 0
 * gives 2 and 5 gives 5.
 */
package com.miritec.koko.premium;

import android.content.Context;

import com.miritec.android.core.models.gson.Features;

public class PlaceAlertLimits {
    public int getFreePlaceAlertCount(Context context) {
        int freePlaceAlertCount = Features.get(context, "freePlaceAlertCount");
        if (freePlaceAlertCount < 2) {
            return 2;
        }
        return freePlaceAlertCount;
    }
}
