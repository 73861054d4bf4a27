/*
 * Handles the send result broadcast for an outgoing SMS. For each result code it records an
 * analytics event. Success notifies an optional serialized listener and, for a retried message,
 * cancels its pending retry. No-service and radio-off errors are queued with SmsRetryService when
 * the "smsRetry" feature is on for the active circle. Every other failure, and those two errors
 * when the feature is off, sets sendExternal, which hands the message to the platform's own SMS
 * sending at the end of onReceive.
 */
package com.miritec.android.shared.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core.services.SmsRetryService;
import com.miritec.android.core.services.SmsSenderService;
import com.miritec.android.shared.utils.Analytics;
import com.miritec.android.shared.utils.Logger;

import java.io.Serializable;

public class SmsSendResultReceiver extends BroadcastReceiver {

    /**
     * Looked up on the first broadcast and reused afterwards by this receiver instance.
     */
    private TelephonyManager telephonyManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }

        String operatorName = telephonyManager.getNetworkOperatorName();
        // A missing extra means 0, the first attempt; values of 1 or more mark a retry.
        int retryCount = intent.getIntExtra("com.miritec.android.core.services.SMS_RETRY_COUNT", 0);

        boolean sendExternal = false;
        switch (getResultCode()) {
            case Activity.RESULT_OK:
                Logger.debug("SmsSendResultReceiver", "Result OK");
                // A first-try success and a retry success are tracked as separate events, and only
                // a retry has a pending retry send to cancel.
                if (retryCount < 1) {
                    Analytics.trackEvent("sms-send-success");
                } else {
                    Analytics.trackEvent("sms-retry-success", "retry_count", retryCount);
                    SmsRetryService.cancelPendingSingleSend(context, intent);
                }

                Bundle extras = new Bundle();
                extras.putString("com.miritec.android.core.services.SMS_TYPE", intent.getStringExtra("com.miritec.android.core.services.SMS_TYPE"));
                Serializable smsListener = intent.getSerializableExtra("com.miritec.android.core.services.SMS_RESULT_LISTENER");

                // The listener arrives through the intent as a Serializable; it is called only
                // when it implements SmsSendResultListener, and it receives just the SMS type.
                if (smsListener != null && smsListener instanceof SmsSenderService.SmsSendResultListener) {
                    ((SmsSenderService.SmsSendResultListener) smsListener).onSuccess(context, extras);
                }
                break;

            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                // The platform's extra error code and the carrier name are tracked to tell apart
                // generic failures on different networks.
                Analytics.trackEvent("sms-send-failed-generic-failure", "error_code", intent.getIntExtra("errorCode", 0), "carrier_name", operatorName);
                sendExternal = true;
                break;

            case SmsManager.RESULT_ERROR_NO_SERVICE:
                Analytics.trackEvent("sms-send-failed-no-service", "retry_count", retryCount);
                //If retry sms enabled retry sending sms and toast (only the first fail) that sms will sent when service restored
                if (Features.isEnabled(context, "smsRetry", CirclesManager.getInstance(context).getActiveCircleId())) {
                    SmsRetryService.addRetrySms(context, intent);

                    if (retryCount < 1) {
                        Toast.makeText(context, R.string.sms_send_fail_retry, Toast.LENGTH_LONG).show();
                    }
                } else {
                    sendExternal = true;
                }
                break;

            case SmsManager.RESULT_ERROR_NULL_PDU:
                Analytics.trackEvent("sms-send-failed-null-pdu");
                sendExternal = true;
                break;

            case SmsManager.RESULT_ERROR_RADIO_OFF:
                Analytics.trackEvent("sms-send-failed-radio-off", "retry_count", retryCount);
                //If retry sms enabled retry sending sms and toast (only the first fail) that sms will sent when on airplane mode turned off
                if (Features.isEnabled(context, "smsRetry", CirclesManager.getInstance(context).getActiveCircleId())) {
                    SmsRetryService.addRetrySms(context, intent);
                    if (retryCount < 1) {
                        Toast.makeText(context, R.string.sms_send_airplane_retry, Toast.LENGTH_LONG).show();
                    }
                } else {
                    sendExternal = true;
                }
                break;
            default:
                Analytics.trackEvent("sms-send-failed-unknown", "error_code", getResultCode());
                sendExternal = true;
                break;
        }

        // Reached for generic, null-PDU and unknown errors, and for no-service and radio-off
        // errors when retry is disabled.
        if (sendExternal) {
            String smsType = intent.getStringExtra("com.miritec.android.core.services.SMS_TYPE");

            Logger.debug("SmsSendResultReceiver", "Sending text message failed! Sending externally through platform...  type: " + smsType);
            Analytics.trackEvent("sms-send-fail");

            if ("reinvites".equals(smsType)) {
                Analytics.trackEvent("reinvite-send-failed");
            }

            // Passes the original intent so SmsRetryService can rebuild the message for the
            // platform.
            SmsRetryService.sendSmsViaPlatform(context, intent);
        }
    }
}
