/*
 * Forwards each broadcast that has a non-empty action to MessagingService, copying the action and
 * any extras onto the service intent.
 */
package com.miritec.android.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.miritec.android.shared.utils.AndroidUtils;

public class MessagingReceiver extends BroadcastReceiver {

    private final String tag = "MessagingReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }
        if (TextUtils.isEmpty(action)) {
            return;
        }
        String str = "action=" + action;
        Intent serviceIntent = new Intent(context, MessagingService.class);
        serviceIntent.setAction(action);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            serviceIntent.putExtras(extras);
        }

        // Starts the service through startForegroundServiceSafely, passing the incoming
        // EXTRA_HIGH_PRIORITY_FCM boolean, or false when that extra is absent.
        AndroidUtils.startForegroundServiceSafely("MessagingReceiver", context, serviceIntent, MessagingService.class, intent.getBooleanExtra("EXTRA_HIGH_PRIORITY_FCM", false));
    }
}
