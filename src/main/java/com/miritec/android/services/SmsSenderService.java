/*
 * Sends an SMS through the platform SmsManager from an IntentService, or reports failure to a
 * Serializable listener carried as an intent extra. sendSms packs the extras and starts the
 * service. onHandleIntent drops intents with an empty address or message, and sends the platform
 * method or a device without telephony to onFailure. Otherwise deliverSms checks the SEND_SMS
 * permission, reuses the incoming intent as the sent-result broadcast, and sends either one part
 * or many.
 */
package com.miritec.android.services;

import android.Manifest;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.PermissionChecker;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.miritec.android.receivers.SmsDeliveredResultReceiver;
import com.miritec.android.receivers.SmsSendResultReceiver;
import com.miritec.android.utils.Analytics;
import com.miritec.android.utils.Logger;

import java.io.Serializable;
import java.util.ArrayList;

public class SmsSenderService extends IntentService
{
    public static final String SMS_MESSAGE = "com.miritec.android.services.SMS_MESSAGE";
    public static final String SMS_INVITE_USER_ID = "com.miritec.android.services.SMS_INVITE_USER_ID";
    public static final String SMS_ADDRESS = "com.miritec.android.services.SMS_ADDRESS";
    public static final String SMS_RETRY_COUNT = "com.miritec.android.services.SMS_RETRY_COUNT";
    public static final String SMS_TYPE = "com.miritec.android.services.SMS_TYPE";
    public static final String SMS_RESULT_LISTENER = "com.miritec.android.services.SMS_RESULT_LISTENER";
    public static final String SMS_SEND_METHOD              = "com.miritec.android.services.SMS_SEND_METHOD";
    public static final int    SMS_METHOD_INTERNAL          = 1;
    public static final int    SMS_METHOD_PLATFORM          = 2;
    public static final String EXTRA_SMS_PERMISSION_GRANT_FAILED  = "com.miritec.android.services.EXTRA_SMS_PERMISSION_GRANT_FAILED";

    /**
     * Starts from the clock truncated to an int and goes up by one per send. It wraps around on
     * overflow, and any int is still a valid request code.
     */
    private static int sNextRequestCode = (int) System.currentTimeMillis();

    /**
     * Extends Serializable so an implementation can travel as an intent extra and be stored as
     * JSON by SmsRetryService. Implementations must therefore be serializable.
     */
    public interface SmsSendResultListener extends Serializable
    {
        public void onSuccess(Context context, Bundle extras);
        public void onFailure(Context context, String userId, String phoneNr, String message, Bundle extras);
    }

    /**
     * No SMS_SEND_METHOD extra is set here, so the send uses the internal method. The listener may
     * be null.
     */
    public static void sendSms(Context context, String inviteType, String userId, String phoneNr, String message, int retryCount, SmsSendResultListener listener)
    {

        Intent smsService = new Intent(context, SmsSenderService.class);
        smsService.putExtra(SMS_INVITE_USER_ID, userId);
        smsService.putExtra(SMS_ADDRESS, phoneNr);
        smsService.putExtra(SMS_MESSAGE, message);
        smsService.putExtra(SMS_TYPE, inviteType);
        smsService.putExtra(SMS_RETRY_COUNT, retryCount);
        smsService.putExtra(SMS_RESULT_LISTENER, listener);

        context.startService(smsService);

    }

    public SmsSenderService()
    {
        super("SmsSenderService");

    }

    @Override
    public void onHandleIntent(Intent intent)
    {
        if (null != intent)
        {

            String userId = intent.getStringExtra(SMS_INVITE_USER_ID);
            String address = intent.getStringExtra(SMS_ADDRESS);
            String message = intent.getStringExtra(SMS_MESSAGE);
            String type = intent.getStringExtra(SMS_TYPE);
            SmsSendResultListener listener = (SmsSendResultListener)intent.getSerializableExtra(SMS_RESULT_LISTENER);

            if (TextUtils.isEmpty(address) || TextUtils.isEmpty(message))
            {
                return;
            }
            // Only the internal method sends. The platform value 2, or any other value, goes to
            // the listener's onFailure.
            int send_method = intent.getIntExtra(SMS_SEND_METHOD, SMS_METHOD_INTERNAL);
            if (send_method != SMS_METHOD_INTERNAL || !getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY))
            {
                if(listener != null)
                {
                    Bundle extras = intent.getExtras();
                    listener.onFailure(getBaseContext(), userId, address, message, extras);
                }
                return;
            }
            deliverSms(type, intent, userId, address, message, listener);
        }
    }


    public void deliverSms(
            String type, Intent intent, String userId, String address, String message, SmsSendResultListener listener)
    {
        // The runtime check applies only on API 23 and above, and only when there is a listener.
        // With a null listener the send is attempted even without the permission.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 &&
                PermissionChecker.checkSelfPermission(this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED
                && listener != null)
        {
            // Lets the listener tell a missing permission apart from a send that failed.
            intent.putExtra(EXTRA_SMS_PERMISSION_GRANT_FAILED, true);
            listener.onFailure(getBaseContext(), userId, address, message, intent.getExtras());
        }
        else
        {
            // The incoming intent becomes the sent-result broadcast and keeps every extra. Each
            // send gets its own request code, so its PendingIntents stay distinct from earlier
            // sends that are still outstanding.
            intent.setClass(getApplicationContext(), SmsSendResultReceiver.class);
            Intent intentResult = new Intent(getApplicationContext(), SmsDeliveredResultReceiver.class);

            // Adding the address as a category also separates these intents when Intent matching
            // compares them.
            intent.addCategory(address);
            intentResult.addCategory(address);
            int requestCode = sNextRequestCode++;

            PendingIntent deliverPi = PendingIntent
                    .getBroadcast(getApplicationContext(), requestCode, intentResult, PendingIntent.FLAG_ONE_SHOT);

            PendingIntent sendPi = PendingIntent
                    .getBroadcast(getApplicationContext(), requestCode, intent, PendingIntent.FLAG_ONE_SHOT);

            SmsManager smsManager = SmsManager.getDefault();
            // divideMessage splits a long text into parts that fit in single SMS messages. One
            // part takes the plain sendTextMessage path.
            ArrayList<String> parts = smsManager.divideMessage(message);
            if(parts.size() > 1)
            {

                Analytics.track("sms-multiline-message");
                // the same sent and delivered intents are used for every part
                ArrayList<PendingIntent> sendPis = new ArrayList<>();
                ArrayList<PendingIntent> deliverPis = new ArrayList<>();
                // Fills both lists to the part count, so 3 parts give 3 copies of each
                // PendingIntent. They are FLAG_ONE_SHOT, so each can be sent only once.
                while(sendPis.size() < parts.size())
                {
                    sendPis.add(sendPi);
                    deliverPis.add(deliverPi);
                }
                // Any exception from the platform call is logged, tracked and reported to the
                // listener. On success the outcome arrives later through the sent and delivered
                // receivers.
                try
                {
                    Analytics.track("sms-try-send", "sms_type", type);
                    smsManager.sendMultipartTextMessage(address, null, parts, sendPis, deliverPis);
                }
                catch(Exception e)
                {
                    Logger.error("SmsSenderService", "Exception in sending text message: " + e.toString());
                    Analytics.track("sms-send-exception", "exception", e.toString());
                    if(listener != null)
                    {
                        listener.onFailure(getBaseContext(), userId, address, message, intent.getExtras());
                    }
                }
            }
            else
            {

                // Same failure handling as the multipart branch, for a single part.
                try
                {
                    Analytics.track("sms-try-send", "sms_type", type);
                    smsManager.sendTextMessage(address, null, message, sendPi, deliverPi);
                }
                catch(Exception e)
                {
                    Logger.error("SmsSenderService", "Exception in sending text message: " + e.toString());
                    Analytics.track("sms-send-exception", "exception", e.toString());
                    if(listener != null)
                    {
                        listener.onFailure(getBaseContext(), userId, address, message, intent.getExtras());
                    }
                }
            }
        }
    }

}
