/*
 * Builds broadcasts that stay inside this app, with the package name prefixed to the action and
 * delivery limited to the package. Drive start and end are broadcast, and the state is stored in
 * the PrefDriveActive setting. Four system power and battery actions are mapped to app-local
 * equivalents, and a guarded read of the "startingForeground" extra is provided.
 */
package com.miritec.android.shared;

import android.content.Context;
import android.content.Intent;

import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.utils360.error_handling.Life360SilentException;

/**
 * Intents for communication among different parts of application/Driving functionality.
 *
 */
public class SharedIntents {
    /**
     * Get application enclosed intent with provided action.
     * @param context A context to get package name.
     * @param action Unique intent name.
     * @return Intent with the package-prefixed action, limited to this package.
     */
    public static Intent getAppIntent(Context context, String action) {
        String packageName = context.getPackageName();
        // With package "a.b" and action ".SharedIntents.ACTION_DRIVE_START" the action becomes
        // "a.b.SharedIntents.ACTION_DRIVE_START", and setPackage limits delivery to receivers in
        // package "a.b".
        return new Intent(packageName + action).setPackage(packageName);
    }

    public static void sendDriveStart(Context context){
        context.sendBroadcast(getAppIntent(context,".SharedIntents.ACTION_DRIVE_START"));
        // The drive state is also stored in PrefDriveActive, so it can be read later without
        // having received the broadcast.
        SettingsProvider.setBoolean(context, "PrefDriveActive", true);
    }
    
    public static void sendDriveEnd(Context context){
        context.sendBroadcast(getAppIntent(context, ".SharedIntents.ACTION_DRIVE_END"));
        // Mirrors sendDriveStart: the end broadcast is sent and the stored flag is cleared.
        SettingsProvider.setBoolean(context, "PrefDriveActive", false);
    }

    public static Intent getSystemBroadcastIntent(Context context, String systemAction) {
        // Only the four power and battery actions are mapped; any other action returns null. A
        // null systemAction throws NullPointerException in the string switch.
        switch (systemAction) {
            case Intent.ACTION_POWER_CONNECTED:
                return getAppIntent(context, ".SharedIntents.ACTION_POWER_CONNECTED");
            case Intent.ACTION_POWER_DISCONNECTED:
                return getAppIntent(context, ".SharedIntents.ACTION_POWER_DISCONNECTED");
            case Intent.ACTION_BATTERY_LOW:
                return getAppIntent(context, ".SharedIntents.ACTION_BATTERY_LOW");
            case Intent.ACTION_BATTERY_OKAY:
                return getAppIntent(context, ".SharedIntents.ACTION_BATTERY_OKAY");
            default:
                return null;
        }
    }

    public static boolean isStartingForeground(Intent intent) {
        try {
            // An intent without the extra, or with it set to false, gives false. Any exception
            // while reading the extras is reported silently and also gives false.
            return intent.hasExtra("startingForeground") && intent.getBooleanExtra("startingForeground", false);
        }
        catch (Exception e) {
            Life360SilentException.report(e);
            return false;
        }
    }
}
