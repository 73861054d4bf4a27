package com.miritec.android.ui.iot;

import android.view.ViewGroup;
import com.miritec.iot.IotSystem;

/**
 * The reminder switch; after a failed change it shows the platform's setting again.
 */
class HomeDisarmReminderRow extends HomeControlsActivity.ReminderRow {
    final HomeControlsActivity activity;

    HomeDisarmReminderRow(HomeControlsActivity activity, ViewGroup rowView, IotSystem.Reminders reminder) {
        super(rowView, reminder);
        this.activity = activity;
    }

    @Override
    public void onIdle() {
        setChecked(reminder.isHomeDisarmEnabled());
    }
}
