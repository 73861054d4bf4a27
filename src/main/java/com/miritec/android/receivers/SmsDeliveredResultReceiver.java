/*
 * Logs and counts SMS delivery reports. A RESULT_OK result code marks the message delivered; any
 * other code is logged together with the message text from the intent and counted as a failed
 * delivery.
 */
package com.miritec.android.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miritec.android.utils.Analytics;
import com.miritec.android.utils.Logger;

public class SmsDeliveredResultReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // getResultCode returns the code the platform set on this delivery-report broadcast, not a
        // value stored in the intent's extras.
        switch (getResultCode())
        {
            case Activity.RESULT_OK:
                Logger.debug("SmsDeliveredResultReceiver", "sms delivered");
                Analytics.trackEvent("sms-delivered");
                break;
            default:
                Logger.debug("SmsDeliveredResultReceiver", "Delivering text message failed! " + intent.getStringExtra("com.miritec.android.services.SMS_MESSAGE"));
                Analytics.trackEvent("sms-failed-delivery");
                break;
        }
    }
}
