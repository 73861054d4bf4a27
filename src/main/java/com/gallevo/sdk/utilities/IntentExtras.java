package com.gallevo.sdk.utilities;

import android.content.Intent;

/**
 * Marks the intents that the SDK sends to the app's GallevoIntentService. Each callback kind is
 * its own boolean extra, and the payload travels in the "data" extra.
 */
public final class IntentExtras {
    public static final String DATA = "data";

    public static final String DRIVE_START = "com.gallevo.sdk.DriveStart";
    public static final String DRIVE_END = "com.gallevo.sdk.DriveEnd";
    public static final String DRIVE_RESUME = "com.gallevo.sdk.DriveResume";
    public static final String ACCIDENT = "com.gallevo.sdk.Accident";
    public static final String LOCATION_PERMISSIONS_CHANGE =
            "com.gallevo.sdk.LocationPermissionsChange";
    public static final String LOCATION_SETTINGS_CHANGE = "com.gallevo.sdk.LocationSettingsChange";

    private IntentExtras() {
    }

    /**
     * Marks the intent with the given kind (one of the constants above).
     */
    public static Intent mark(Intent intent, String kind) {
        return intent.putExtra(kind, true);
    }

    public static boolean isDriveStart(Intent intent) {
        return is(intent, DRIVE_START);
    }

    public static boolean isDriveEnd(Intent intent) {
        return is(intent, DRIVE_END);
    }

    public static boolean isDriveResume(Intent intent) {
        return is(intent, DRIVE_RESUME);
    }

    public static boolean isAccident(Intent intent) {
        return is(intent, ACCIDENT);
    }

    public static boolean isLocationPermissionsChange(Intent intent) {
        return is(intent, LOCATION_PERMISSIONS_CHANGE);
    }

    public static boolean isLocationSettingsChange(Intent intent) {
        return is(intent, LOCATION_SETTINGS_CHANGE);
    }

    private static boolean is(Intent intent, String kind) {
        return intent != null && intent.getBooleanExtra(kind, false);
    }
}
