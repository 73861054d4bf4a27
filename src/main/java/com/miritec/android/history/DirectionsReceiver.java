/*
 * Logs which app a user picked from a directions chooser, tracking only components whose string
 * form contains "google" or "waze".
 */
package com.miritec.android.history;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.miritec.android.shared.utils.MetricsApi;

/**
 * Class that receives when directions is selected and logs which app was picked
 */
public class DirectionsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // EXTRA_CHOSEN_COMPONENT is read only on API 22 or later; older devices and intents
        // without the extra log nothing.
        if (intent != null && intent.hasExtra(Intent.EXTRA_CHOSEN_COMPONENT) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            final String chosenSolution = String.valueOf(intent.getExtras().get(Intent.EXTRA_CHOSEN_COMPONENT));
            // The check is a plain substring test on the component's string, so any other app
            // sends no event.
            if (chosenSolution.contains("google")) {
                MetricsApi.trackEvent(context, "get-directions", new Object[]{"event-type", "google"});
            } else if (chosenSolution.contains("waze")) {
                MetricsApi.trackEvent(context, "get-directions", new Object[]{"event-type", "waze"});
            }
        }
    }
}
