/*
 * Handles the platform's SMS sent report and maps each result code to an analytics event. On
 * success it cancels any pending retry and notifies a serialized listener carried in the intent.
 * On radio-off or no-service errors it queues a retry when the smsRetry feature is enabled for the
 * active circle. Whenever a message is neither sent nor queued, it hands the intent to the retry
 * service to send through another app. The local flag sent means "handled", which covers both
 * success and a queued retry.
 */
package com.miritec.android.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.data.CircleStore;
import com.miritec.android.models.gson.Features;
import com.miritec.android.services.SmsRetryService;
import com.miritec.android.services.SmsSenderService;
import com.miritec.android.utils.Analytics;
import com.miritec.android.utils.Logger;

import java.io.Serializable;

public class SmsSendResultReceiver extends BroadcastReceiver {

    /**
     * Looked up on the first receive and reused for as long as this receiver instance lives.
     */
    private TelephonyManager telephonyManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Create phonemanager if necessary

        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
        }

        // The carrier name is read up front but used only in the generic-failure event.
        String carrierName = telephonyManager.getNetworkOperatorName();

        boolean sent = false;

        // A missing count reads as 0, the first attempt; this count is what separates first-try
        // events from retry events below.
        int retryCount = intent.getIntExtra("com.miritec.android.services.SMS_RETRY_COUNT", 0);

        // We received a send result from the SMS subsystem

        switch (getResultCode()) {
            case Activity.RESULT_OK:

                Logger.debug("SmsSendResultReceiver", "Result OK");
                sent = true;

                // A first-try success, such as count 0, only logs the event. A success at count 2
                // logs the retry event and also cancels that message's pending retry.
                if (retryCount < 1) {
                    Analytics.trackEvent("sms-send-success");
                } else {
                    Analytics.trackEvent("sms-retry-success", "retry_count", retryCount);
                    SmsRetryService.startCancelPendingSingleSend(context, intent);
                }

                Bundle resultData = new Bundle();
                resultData.putString("com.miritec.android.services.SMS_TYPE", intent.getStringExtra("com.miritec.android.services.SMS_TYPE"));

                // Notify the caller if a result listener is set
                Serializable resultListenerObject = intent
                        .getSerializableExtra("com.miritec.android.services.SMS_RESULT_LISTENER");
                // Only a SmsSendResultListener is notified; any other serializable value is
                // ignored, and a missing extra is never cast.
                if (resultListenerObject != null) {
                    if (resultListenerObject instanceof SmsSenderService.SmsSendResultListener) {
                        SmsSenderService.SmsSendResultListener smsResultListener = (SmsSenderService.SmsSendResultListener) resultListenerObject;
                        smsResultListener.onSuccess(context, resultData);
                    }
                }

                break;

            case SmsManager.RESULT_ERROR_RADIO_OFF:
                Analytics.trackEvent("sms-send-failed-radio-off", "retry_count", retryCount);

                // Set true only so the platform fallback below is skipped while a retry is queued.
                // The toast shows only on the first attempt, so later retries stay quiet.
                sent = true;
                if (Features.getInstance(context).isEnabled("smsRetry",
                        CircleStore.getInstance(context).getActiveCircleId())) {
                    SmsRetryService.startAddRetry(context, intent);

                    if (retryCount < 1) {
                        Toast.makeText(context, R.string.sms_send_airplane_retry,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    // With retries disabled, the flag goes back to false and the fallback send
                    // runs.
                    sent = false;
                }


                break;

            case SmsManager.RESULT_ERROR_NO_SERVICE:
                // No cell service
                Analytics.trackEvent("sms-send-failed-no-service", "retry_count", retryCount);

                sent = true;
                if (Features.getInstance(context).isEnabled("smsRetry",
                        CircleStore.getInstance(context).getActiveCircleId())) {
                    SmsRetryService.startAddRetry(context, intent);

                    if (retryCount < 1) {
                        Toast.makeText(context, R.string.sms_send_fail_retry,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    sent = false;
                }

                break;

            // Null PDU, generic failure and unknown codes leave sent false, so each of them ends
            // in the platform fallback.
            case SmsManager.RESULT_ERROR_NULL_PDU:
                Analytics.trackEvent("sms-send-failed-null-pdu");
                break;

            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                Analytics.trackEvent("sms-send-failed-generic-failure", "error_code", intent.getIntExtra("errorCode", 0), "carrier_name", carrierName);
                break;

            default:
                Analytics.trackEvent("sms-send-failed-unknown", "error_code", getResultCode());
                break;
        }

        // Reached for every failure that was not queued for retry.
        if (sent == false) {
            // Let's send this via other app if possible
            String smsType = intent.getStringExtra("com.miritec.android.services.SMS_TYPE");
            final String TAG = "SmsSendResultReceiver";
            Logger.debug(TAG, "Sending text message failed! Sending externally through platform...  type: " + smsType);
            Analytics.trackEvent("sms-send-fail");

            // Reinvite messages get an extra failure event on top of the general one.
            if (smsType.equals("reinvites")) {
                Analytics.trackEvent("reinvite-send-failed");
            }

            SmsRetryService.startSmsSendPlatform(context, intent);
        }
    }
}
