package com.miritec.android.ui.iot;

import android.view.ViewGroup;
import com.miritec.iot.IotSystem;

/**
 * The switch of the local persistent-notification setting; it sends nothing, so it never loads.
 */
class PersistentNotificationRow extends HomeControlsActivity.ReminderRow {
    final HomeControlsActivity activity;

    PersistentNotificationRow(HomeControlsActivity activity, ViewGroup rowView, IotSystem.Reminders reminder) {
        super(rowView, reminder);
        this.activity = activity;
    }

    @Override
    public void onIdle() {
    }
}
