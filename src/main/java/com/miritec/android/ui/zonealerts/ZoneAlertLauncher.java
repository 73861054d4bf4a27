package com.miritec.android.ui.zonealerts;

import android.os.Bundle;

import com.miritec.android.ui.settings.PlaceAlertsSettingsFragment;

/**
 * The place alerts screen as opened from an "edit place alerts" push: the circle's alerts, with
 * the member the push was about.
 */
public class ZoneAlertLauncher extends PlaceAlertsSettingsFragment {

    public static final String EXTRA_MEMBER_ID = "EXTRA_MEMBER_ID";
    public static final String EXTRA_FROM_PLACE_ADDED = "EXTRA_FROM_PLACE_ADDED";

    public static Bundle createArguments(String memberId, String circleId, boolean fromPlaceAdded) {
        Bundle args = PlaceAlertsSettingsFragment.createBundle(circleId);
        args.putString(EXTRA_MEMBER_ID, memberId);
        args.putBoolean(EXTRA_FROM_PLACE_ADDED, fromPlaceAdded);
        return args;
    }
}
