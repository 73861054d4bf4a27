package com.miritec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.ui.alerts.RateAlert;

/**
 * The older screens' app-rating prompt: {@link RateAlert} opens once the map has been started
 * five times (the count and the "shown" flag are the ones the current rating dialog keeps), and
 * never again once it has been seen.
 */
public class AppRater {

    private static final int MAP_STARTS_BEFORE_PROMPT = 5;

    /**
     * Opens the rating prompt when it is due.
     */
    public static void show(Context context) {
        if (SettingsProvider.getBoolean(context, "rate_dialog_showed", false)) {
            return;
        }
        if (SettingsProvider.getInt(context, "rate_dialog_map_starts_count", 0) >= MAP_STARTS_BEFORE_PROMPT) {
            Intent intent = new Intent(context, RateAlert.class);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * The prompt was left, whichever way: it counts as seen.
     */
    public static void handleStop(Context context) {
        SettingsProvider.setBoolean(context, "rate_dialog_showed", true);
    }
}
