package com.miritec.android.ui.iot;

import android.widget.CompoundButton;
import android.widget.TextView;
import com.miritec.iot.IotManager;

/**
 * Turns the persistent notification of the system's state on or off, shows or removes it at once,
 * and counts it in the reminders summary.
 */
class PersistentNotificationListener implements CompoundButton.OnCheckedChangeListener {
    final HomeControlsActivity activity;
    final TextView summary;

    PersistentNotificationListener(HomeControlsActivity activity, TextView summary) {
        this.activity = activity;
        this.summary = summary;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        IotManager.getPreferences(activity).edit().putBoolean("PREF_ADT_PERSISTENT_NOTIFICATION", isChecked).apply();
        activity.sendArmNotification(activity.firstPanel != null && activity.firstPanel.isArmed());
        activity.showRemindersSummary(summary);
    }
}
