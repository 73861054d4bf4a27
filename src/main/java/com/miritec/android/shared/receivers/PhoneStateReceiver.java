/*
 * Retries every queued SMS through SmsRetryService when a service-state broadcast reports that the
 * phone is back in voice service.
 */
package com.miritec.android.shared.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.ServiceState;

import com.miritec.android.core.services.SmsRetryService;

public class PhoneStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals("android.intent.action.SERVICE_STATE")) {
            // Read the service state from the extra, whose key depends on the platform version
            boolean isInService;
            // Below API 18 the key is "state"; from API 18 on it is "voiceRegState". A missing
            // extra defaults to 0, which equals STATE_IN_SERVICE, so it also triggers a retry.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                int state = intent.getIntExtra("state", 0);
                isInService = (state == ServiceState.STATE_IN_SERVICE);
            } else {
                int state = intent.getIntExtra("voiceRegState", 0);
                isInService = (state == ServiceState.STATE_IN_SERVICE);
            }

            if(isInService){
                SmsRetryService.retryAllSmsInQueue(context);
            }
        }
    }
}
