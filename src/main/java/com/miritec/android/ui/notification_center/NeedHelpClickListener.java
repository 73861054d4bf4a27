/*
 * Starts the help-alert screen from the adapter's activity when the button is tapped. No
 * membership or card check comes first, so the launch is unconditional.
 */
package com.miritec.android.ui.notification_center;

import android.view.View;
import com.miritec.android.emergency_contacts.ui.HelpAlertActivity;
import com.miritec.android.models.gson.Notification;

/**
 * I NEED HELP on a check-in request: opens sending a help alert.
 */
class NeedHelpClickListener implements View.OnClickListener {

    private final NotificationCenterAdapter adapter;
    private final Notification notification;

    NeedHelpClickListener(NotificationCenterAdapter adapter, Notification notification) {
        this.adapter = adapter;
        this.notification = notification;
    }

    @Override
    public void onClick(View v) {
        // Only the activity is passed; nothing from the card reaches the help-alert screen.
        HelpAlertActivity.launch(adapter.activity);
    }
}
