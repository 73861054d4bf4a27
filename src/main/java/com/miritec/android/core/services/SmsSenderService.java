/*
 * Sends an SMS from the device, or hands it to a caller-supplied failure listener when it cannot.
 * Static helpers pack the send details into intent extras, and onHandleIntent reads them back on
 * the IntentService worker thread. It picks device sending when the send method is 1 and the
 * device has telephony. deliverSms checks the SEND_SMS permission and attaches sent and delivered
 * broadcasts. It also splits long text into parts while keeping a link whole, and reports send
 * exceptions to the listener.
 */
package com.miritec.android.core.services;

import android.Manifest;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.miritec.android.shared.receivers.SmsDeliveredResultReceiver;
import com.miritec.android.shared.receivers.SmsSendResultReceiver;
import com.miritec.android.utils.Logger;
import com.miritec.android.utils.Analytics;

import java.io.Serializable;
import java.util.ArrayList;

public class SmsSenderService extends IntentService {
    /**
     * Seeded from the clock truncated to int and incremented on each send, so each message's
     * one-shot PendingIntents get a new request code and don't match an earlier pending one.
     */
    private static int sNextRequestCode = (int) System.currentTimeMillis();

    public static void sendSms(Context context, String type, String userId, String address,
            String message, int retries, SmsSendResultListener failureListener) {
        // A plain send passes an empty URL, so the link-splitting step in deliverSms is skipped.
        sendSmsWithLink(context, type, userId, address, message, "", retries, failureListener);
    }

    public static void sendSmsWithLink(Context context, String type, String userId, String address,
            String messageWithoutLink, String url, int retries,
            SmsSendResultListener failureListener) {
        context.startService(buildSmsIntent(context, type, userId, address, messageWithoutLink, url, retries,
                failureListener));
    }

    /**
     * The listener travels as a Serializable extra. No SMS_SEND_METHOD is set here, so
     * onHandleIntent uses its default of 1.
     */
    public static Intent buildSmsIntent(Context context, String smsType, String userId,
            String address, String messageWithoutLink, String url, int retries,
            SmsSendResultListener failureListener) {
        Intent intent = new Intent(context, SmsSenderService.class);
        intent.putExtra("com.miritec.android.core.services.SMS_INVITE_USER_ID", userId);
        intent.putExtra("com.miritec.android.core.services.SMS_ADDRESS", address);
        intent.putExtra("com.miritec.android.core.services.SMS_MESSAGE", messageWithoutLink);
        intent.putExtra("com.miritec.android.core.services.SMS_TYPE", smsType);
        intent.putExtra("com.miritec.android.core.services.SMS_LINK_URL", url);
        intent.putExtra("com.miritec.android.core.services.SMS_RETRY_COUNT", retries);
        intent.putExtra("com.miritec.android.core.services.SMS_RESULT_LISTENER", failureListener);
        return intent;
    }

    public SmsSenderService() {
        super("SmsSenderService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String userId = intent.getStringExtra("com.miritec.android.core.services.SMS_INVITE_USER_ID");
            final String destinationAddress = intent.getStringExtra("com.miritec.android.core.services.SMS_ADDRESS");
            final String messageWithoutLinkForSize = intent.getStringExtra("com.miritec.android.core.services.SMS_MESSAGE");
            final String smsType = intent.getStringExtra("com.miritec.android.core.services.SMS_TYPE");
            final String url = intent.getStringExtra("com.miritec.android.core.services.SMS_LINK_URL");
            final SmsSendResultListener failureListener = (SmsSendResultListener) intent.getSerializableExtra("com.miritec.android.core.services.SMS_RESULT_LISTENER");

            // Nothing is sent and no listener is called when the address or the text is null or
            // empty.
            if (TextUtils.isEmpty(destinationAddress) || TextUtils.isEmpty(messageWithoutLinkForSize)) return;

            // 1 sends from this device, 2 hands the message back to the listener
            final int sendMethod = intent.getIntExtra("com.miritec.android.core.services.SMS_SEND_METHOD", 1);
            // Method 2, which SmsRetryService sets, or a device without telephony sends the
            // message to the listener with all intent extras; with no listener the request is
            // dropped.
            if (sendMethod == 1
                    && getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                deliverSms(smsType, intent, userId, destinationAddress, messageWithoutLinkForSize, url,
                        failureListener);
            } else if (failureListener != null) {
                failureListener.onFailure(getBaseContext(), userId, destinationAddress, messageWithoutLinkForSize,
                        intent.getExtras());
            }
        }
    }

    private void deliverSms(String smsType, Intent intent, String userId, String destinationAddress, String message,
            String url,
            SmsSendResultListener failureListener) {
        // Runtime permission applies above API 22. A missing SEND_SMS grant is reported through
        // the listener with a flag extra. When the listener is null this check does not apply and
        // sending is attempted anyway.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1
                && ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS)
                != PackageManager.PERMISSION_GRANTED
                && failureListener != null) {
            intent.putExtra("com.miritec.android.core.services.EXTRA_SMS_PERMISSION_GRANT_FAILED", true);
            failureListener.onFailure(getBaseContext(), userId, destinationAddress, message,
                    intent.getExtras());
            return;
        }

        // The incoming intent is reused as the sent callback, so SmsSendResultReceiver gets every
        // original extra; the address category keeps intents for different recipients apart.
        intent.setClass(getApplicationContext(), SmsSendResultReceiver.class);
        final Intent deliveredIntent = new Intent(getApplicationContext(), SmsDeliveredResultReceiver.class);
        intent.addCategory(destinationAddress);
        deliveredIntent.addCategory(destinationAddress);

        // Both PendingIntents share this code but target different receivers, so they stay
        // distinct.
        final int requestCode = sNextRequestCode++;
        final PendingIntent deliveredPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), requestCode,
                deliveredIntent, PendingIntent.FLAG_ONE_SHOT);
        final PendingIntent sentPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), requestCode, intent,
                PendingIntent.FLAG_ONE_SHOT);
        final SmsManager smsManager = SmsManager.getDefault();

        ArrayList<String> messages = smsManager.divideMessage(message);
        // Multipart path. When a URL is given and the last part is shorter than it, for example a
        // 30-character URL with an 8-character last part, the link is treated as split. The text
        // is then re-split without the URL, and the URL is appended as its own final part.
        if (messages.size() > 1) {
            Analytics.trackEvent("sms-multiline-message");
            ArrayList<PendingIntent> sentPendingIntents = new ArrayList<>();
            ArrayList<PendingIntent> deliveredPendingIntents = new ArrayList<>();
            if (!TextUtils.isEmpty(url)) {
                String lastMessage = messages.get(messages.size() - 1);
                if (lastMessage.length() < url.length()) {
                    Logger.debug("SmsSenderService", "Link broken in last part: " + lastMessage);
                    messages = smsManager.divideMessage(message.replace(url, "").trim());
                    messages.add(url);
                }
            }

            // sendMultipartTextMessage takes one PendingIntent per part, so both lists are filled
            // with the same sent and delivered intents until they match the part count.
            while (sentPendingIntents.size() < messages.size()) {
                sentPendingIntents.add(sentPendingIntent);
                deliveredPendingIntents.add(deliveredPendingIntent);
            }
            try {
                Analytics.trackEvent("sms-try-send", new Object[]{"sms_type", smsType});
                smsManager.sendMultipartTextMessage(destinationAddress, null, messages, sentPendingIntents,
                        deliveredPendingIntents);
            } catch (Exception ex) {
                Logger.error("SmsSenderService", "Exception in sending text message: " + ex.toString());
                Analytics.trackEvent("sms-send-exception", new Object[]{"exception", ex.toString()});
                if (failureListener != null) {
                    failureListener.onFailure(getBaseContext(), userId, destinationAddress, message, intent.getExtras());
                }
            }
        } else {
            try {
                Analytics.trackEvent("sms-try-send", new Object[]{"sms_type", smsType});
                smsManager.sendTextMessage(destinationAddress, null, message, sentPendingIntent, deliveredPendingIntent);
            } catch (Exception ex) {
                Logger.error("SmsSenderService", "Exception in sending text message: " + ex.toString());
                Analytics.trackEvent("sms-send-exception", new Object[]{"exception", ex.toString()});
                if (failureListener != null) {
                    failureListener.onFailure(getBaseContext(), userId, destinationAddress, message, intent.getExtras());
                }
            }
        }
    }

    /**
     * Extends Serializable so it can travel as an intent extra and be stored as JSON by
     * SmsRetryService, which means implementations must be serializable as well.
     */
    public interface SmsSendResultListener extends Serializable {
        void onSuccess(Context context, Bundle data);
        void onFailure(Context context, String userId, String destinationAddress, String message, Bundle data);
    }
}
