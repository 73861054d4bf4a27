/*
 * Callbacks for actions on transit and drive detail items: tapping a transit event or a drive
 * event type, showing driving or crash detection upsells, and showing info for a drive event type;
 * three of them take the hosting NewBaseFragmentActivity.
 */
package com.miritec.android.map.profile_v2.detail_2_0;

import android.content.Context;

import com.miritec.android.map.profile_v2.DriveEventType;
import com.miritec.android.shared.base.NewBaseFragmentActivity;

public interface TransitDetailCallbacks {
    void onTransitEventClicked(NewBaseFragmentActivity home, TransitDetailViewModel.TransitEvent transitEvent);
    void onDriveEventClicked(NewBaseFragmentActivity home, DriveEventType type);
    void showDrivingUpsell(NewBaseFragmentActivity home);
    void showCrashDetectionUpsell(androidx.fragment.app.FragmentActivity fragment);
    void showDriveEventInfo(Context context, DriveEventType type);
}
