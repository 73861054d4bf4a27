/*
 * Handles the home-disarm reminder switch. On each flip it logs an analytics event and drops the
 * stored local choice. It then runs a background task that calls the platform's toggle only when
 * the switch and the platform's setting differ. Progress goes to the section header's listener and
 * the reminder row.
 */
package com.miritec.android.ui.iot;

import android.widget.CompoundButton;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.utils.Analytics;
import com.miritec.iot.IotManager;
import com.miritec.iot.IotSystem;
import java.io.IOException;
import org.json.JSONException;

/**
 * The reminder switch: sends the change when it differs from the platform's setting. The user's
 * choice replaces a local one still waiting to be sent (PREF_HOME_DISARM_NOTIFICATION).
 */
class HomeDisarmListener implements CompoundButton.OnCheckedChangeListener {
    final HomeControlsActivity activity;
    final IotSystem.Reminders reminders;
    final HomeControlsActivity.ReminderRow row;
    final HomeControlsActivity.ControlListener primaryListener;

    HomeDisarmListener(HomeControlsActivity activity, IotSystem.Reminders reminders, HomeControlsActivity.ReminderRow row,
                    HomeControlsActivity.ControlListener primaryListener) {
        this.activity = activity;
        this.reminders = reminders;
        this.row = row;
        this.primaryListener = primaryListener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        Analytics.trackEvent("adt-home_controls-reminders-home_disarm-toggled", new Object[0]);
        // Removed before the task starts, so the pending value is gone whether or not the send
        // succeeds.
        IotManager.getPreferences(activity).edit().remove("PREF_HOME_DISARM_NOTIFICATION").apply();
        new HomeControlsActivity.SecurityOperationTask(activity, reminders, primaryListener, row) {
            @Override
            public void performOperation() throws IOException, JSONException, ApiException {
                // The check runs inside the task, not at the click. Switching on while
                // isHomeDisarmEnabled is already true sends nothing; switching on while it is
                // false calls the toggle once.
                if (isChecked != reminders.isHomeDisarmEnabled()) {
                    reminders.toggleHomeDisarm(context, activity.iotManager.getAuthToken());
                }
            }
        }.execute();
    }
}
