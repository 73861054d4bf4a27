package com.miritec.android.ui.checkin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Follows the check-in or panic message that SendingAlert's service sends: on MESSAGE_SENT it
 * moves on to the success screen, on MESSAGE_FAILED to the failure screen, with the same circle
 * and status type. Other updates are ignored. SendingAlert passes no message id.
 */
class ChatStatusReceiver extends BroadcastReceiver {
    final SendingAlert activity;
    final String messageId;

    ChatStatusReceiver(SendingAlert activity, String messageId) {
        this.activity = activity;
        this.messageId = messageId;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        Intent sending = activity.getIntent();
        String circleId = sending.getStringExtra(".CustomIntent.EXTRA_CIRCLE_ID");
        int statusType = sending.getIntExtra("com.life369.ui.STATUS_TYPE", 1);
        if (action.endsWith("com.miritec.service.MESSAGE_SENT")) {
            Intent success = new Intent(activity, SuccessSentAlert.class);
            success.putExtra("com.life369.ui.STATUS_TYPE", statusType);
            success.putExtra(".CustomIntent.EXTRA_CIRCLE_ID", circleId);
            activity.startActivity(success);
            activity.finish();
        } else if (action.endsWith("com.miritec.service.MESSAGE_FAILED")) {
            activity.startActivity(FailedSentAlert.createIntent(activity, circleId, statusType));
            activity.finish();
        }
    }
}
