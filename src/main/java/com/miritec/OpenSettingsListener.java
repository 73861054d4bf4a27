package com.miritec;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * The settings button of the airplane-mode dialog: opens the system's airplane-mode settings.
 */
public class OpenSettingsListener implements DialogInterface.OnClickListener {

    private final Activity activity;

    public OpenSettingsListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // ACTION_AIRPLANE_MODE_SETTINGS is tried first.
            activity.startActivity(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS));
        } catch (ActivityNotFoundException e) {
            // Devices with no handler for that action open the general settings instead.
            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
        // The dialog is dismissed after either start.
        dialog.dismiss();
    }
}
