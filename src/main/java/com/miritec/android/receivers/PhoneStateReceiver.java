/*
 * On each service-state broadcast that reports the phone as in service, asks the SMS retry service
 * to resend all queued messages.
 */
package com.miritec.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.ServiceState;

import com.miritec.android.services.SmsRetryService;

public class PhoneStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!intent.getAction().equals("android.intent.action.SERVICE_STATE")) return;

        boolean isPhoneServiceAvailable;
        // Before API 18 the voice state arrives in the "state" extra, and from API 18 in
        // "voiceRegState". A missing extra defaults to STATE_IN_SERVICE, whose value is 0, so it
        // counts as available.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            isPhoneServiceAvailable = intent.getIntExtra("state", ServiceState.STATE_IN_SERVICE) == 0;
        } else {
            isPhoneServiceAvailable = intent.getIntExtra("voiceRegState", ServiceState.STATE_IN_SERVICE) == 0;
        }

        if (isPhoneServiceAvailable) {
            SmsRetryService.startRetryAllQueued(context);
        }
    }
}
