package com.miritec.android.map.profile_v2;

import android.app.PendingIntent;
import android.content.Context;

/**
 * Intents into a member's profile screens.
 */
public class ProfileIntents {

    /**
     * Opens the details of one drive (tripId), with the member's map beneath it.
     */
    public static PendingIntent buildTripSummaryPendingIntent(Context context, String memberId, String circleId, String tripId) {
        return DriveDetailedActivity.createDetailsPendingIntent(context, memberId, circleId, tripId);
    }
}
