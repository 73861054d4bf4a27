/*
 * Watches incoming SMS for a message ending in a six-digit confirmation code and hands the code to
 * onboarding. register creates a receiver on the application context and can also store a Handler.
 * onReceive moves PDU parsing to the shared executor, where each match is saved through
 * FirstSessionPrefs.setSessionKey. The code then goes to the stored Handler, or out as an app
 * broadcast when no Handler is set. unregister drops both the receiver and the Handler, and all
 * three static methods synchronize on the class.
 */
package com.miritec.android.shared.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;

import com.miritec.android.first_user_experience.FirstSessionPrefs;
import com.miritec.android.shared.Life360Application;
import com.miritec.android.shared.SharedIntents;
import com.miritec.android.shared.utils.AppUtils;

public class SmsConfirmationReceiver extends BroadcastReceiver {
    /**
     * The receiver currently registered on the application context; null after unregister.
     */
    private static SmsConfirmationReceiver instance;
    /**
     * Read once into a local by the worker, because unregister may set it to null from another
     * thread at any time.
     */
    private static Handler handler;
    public static String SMS_RECEIVED_ACTION;

    static {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
        } else {
            SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
        }
    }

    public synchronized static void register(Context context, Handler handler) {
        // The Handler is stored before registering, so an SMS arriving right after registration
        // already finds it.
        SmsConfirmationReceiver.handler = handler;
        register(context);
    }

    public synchronized static void register(Context context) {
        instance = new SmsConfirmationReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction(SMS_RECEIVED_ACTION);
        // Registered on the application context, so the registration does not depend on the
        // caller's lifetime.
        context.getApplicationContext().registerReceiver(instance, filter);
    }

    public synchronized static void unregister(Context context) {
        if (instance != null) {
            AppUtils.unregisterReceiver(context, instance);
            instance = null;
        }

        // Cleared even when no receiver was registered, so later codes fall back to the broadcast
        // path.
        handler = null;
    }

    @Override
    public void onReceive(final Context context, final Intent in) {
        if (in.getAction().equals(SMS_RECEIVED_ACTION)) {
            // PDU decoding and delivery happen off the broadcast thread; the extras Bundle is
            // handed over as is.
            Life360Application.getExecutor().submit(new SmsPduProcessor(context, in.getExtras()));
        }
    }

    private static class SmsPduProcessor implements Runnable {
        private final Context context;
        private final Bundle extras;

        public SmsPduProcessor(Context context, Bundle extras) {
            this.context = context;
            this.extras = extras;
        }

        @Override
        public void run() {
            String recognizedConfirmation = "";

            // Get the SMS message.
            if (extras != null && extras.containsKey("pdus")) {
                // Each element is the raw byte array of one message segment, as the platform
                // stores them under "pdus".
                Object[] pdus = (Object[]) extras.get("pdus");
                if (pdus == null || pdus.length == 0) {
                    return;
                }

                // Get the message content
                SmsMessage[] sms = new SmsMessage[pdus.length];
                // Each segment is checked on its own, and every matching segment saves and
                // delivers its own code.
                for (int i = 0, pdusLength = pdus.length; i < pdusLength; i++) {
                    sms[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    String senderNum = sms[i].getOriginatingAddress();
                    String message = sms[i].getMessageBody();

                    // Check whether the message ends with a 6-digit confirmation code.
                    if (message.matches(".* [0-9]{6}$")) {
                        // The last six characters are exactly the digits the pattern anchored at
                        // the end.
                        recognizedConfirmation = message.substring(message.length() - 6);
                        FirstSessionPrefs.setSessionKey(recognizedConfirmation);

                        // A local copy makes the null check and sendMessage use the same Handler.
                        Handler localHandler = handler;
                        if (localHandler != null) {
                            Message msg = new Message();
                            msg.obj = recognizedConfirmation;
                            localHandler.sendMessage(msg);

                        } else {
                            // With no Handler, the code is sent as a string extra on an app-scoped
                            // broadcast.
                            Intent appIntent = SharedIntents.getAppIntent(context, ".OnboardingSmsConfirmationFragment.ACTION_SMS_RECEIVED");
                            appIntent.putExtra(".OnboardingSmsConfirmationFragment.ACTION_SMS_EXTRA", recognizedConfirmation);
                            context.sendBroadcast(appIntent);
                        }
                    }
                }
            }
        }
    }
}
