/*
 * Every method only delegates to MainMapFragment, so these intents match the ones that class
 * builds directly. createMapIntent returns the same intent as getMainMapIntent(Context). The
 * member methods come in pairs that produce the same select-member intent or pending intent.
 */
package com.miritec.android.map;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Intents that open the main map, optionally with a member selected. They are built by
 * MainMapFragment's static methods.
 */
public class MapIntents {

    public static Intent getMainMapIntent(Context context) {
        return MainMapFragment.getMainMapIntent(context);
    }

    /**
     * Gives the same result as buildSelectMemberIntent and createMemberIntent.
     */
    public static Intent getMainMapIntent(Context context, String memberId, String circleId) {
        return MainMapFragment.buildSelectMemberIntent(context, memberId, circleId);
    }

    public static Intent createMapIntent(Context context) {
        return MainMapFragment.getMainMapIntent(context);
    }

    public static Intent buildSelectMemberIntent(Context context, String memberId, String circleId) {
        return MainMapFragment.buildSelectMemberIntent(context, memberId, circleId);
    }

    public static PendingIntent buildSelectMemberPendingIntent(Context context, String memberId, String circleId) {
        return MainMapFragment.buildSelectMemberPendingIntent(context, memberId, circleId);
    }

    public static Intent createMemberIntent(Context context, String memberId, String circleId) {
        return MainMapFragment.buildSelectMemberIntent(context, memberId, circleId);
    }

    /**
     * Gives the same result as buildSelectMemberPendingIntent.
     */
    public static PendingIntent createMemberPendingIntent(Context context, String memberId, String circleId) {
        return MainMapFragment.buildSelectMemberPendingIntent(context, memberId, circleId);
    }
}
