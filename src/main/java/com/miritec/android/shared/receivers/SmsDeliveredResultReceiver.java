/*
 * Logs the delivery report for a sent SMS and records success or failure as an analytics event,
 * based on the broadcast's result code.
 */
package com.miritec.android.shared.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miritec.android.shared.utils.Analytics;
import com.miritec.android.shared.utils.Logger;

/**
 * Receiver that catches the delivery result of a sent SMS.
 */
public class SmsDeliveredResultReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        switch (getResultCode()) {
            case Activity.RESULT_OK:
                Logger.debug("SmsDeliveredResultReceiver", "sms delivered");
                Analytics.trackEvent("sms-delivered");
                break;

            // Any code other than RESULT_OK counts as a failed delivery, and the message text from
            // the intent extra is added to the log line.
            default:
                Logger.debug("SmsDeliveredResultReceiver", "Delivering text message failed! " + intent.getStringExtra("com.miritec.android.core.services.SMS_MESSAGE"));
                Analytics.trackEvent("sms-failed-delivery");
                break;
        }
    }

}
