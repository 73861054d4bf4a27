/*
 * Dismisses one or several messages from a notification action. The static factories build
 * one-shot PendingIntents that start this service with either a single message id or a list of
 * ids. onHandleIntent passes these to MessagingHelperEx on the IntentService worker thread.
 */
package com.miritec.android.messaging.ui;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.miritec.android.messaging.data.MessagingHelperEx;

import java.util.ArrayList;

/**
 * This class is responsible for dismissing messages by id
 */
public class DismissMessageService extends IntentService {
    public static final String EXTRA_DISMISS_FROM_MESSAGE_IDS = "com.miritec.android.messaging.messages.extra.DISMISS_FROM_MESSAGE_IDS";
    public static final String EXTRA_DISMISS_FROM_MESSAGE_ID = "com.miritec.android.messaging.messages.extra.DISMISS_FROM_MESSAGE_ID";

    /**
     * The category separates PendingIntents, since extras take no part in PendingIntent matching.
     * With request code 0 and FLAG_UPDATE_CURRENT, a later call with the same category replaces
     * the ids of an earlier one that is still pending, and FLAG_ONE_SHOT lets it fire only once.
     */
    public static PendingIntent createDismissMessagesIntent(Context context, String category, ArrayList<String> messageIds) {
        Intent intent = new Intent(context, DismissMessageService.class);
        intent.putStringArrayListExtra(EXTRA_DISMISS_FROM_MESSAGE_IDS, messageIds);
        intent.addCategory(category);
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent createDismissMessageIntent(Context context, String category, String messageId) {
        Intent intent = new Intent(context, DismissMessageService.class);
        intent.putExtra(EXTRA_DISMISS_FROM_MESSAGE_ID, messageId);
        intent.addCategory(category);
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public DismissMessageService() {
        super("DismissMessageService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored.
        if (intent != null) {
            // The single-id extra is checked first, so an intent carrying both extras dismisses
            // only that one message. An intent with neither extra does nothing.
            if (intent.hasExtra(EXTRA_DISMISS_FROM_MESSAGE_ID)) {
                String threadId = intent.getStringExtra(EXTRA_DISMISS_FROM_MESSAGE_ID);
                dismissMessage(threadId);
            } else if (intent.hasExtra(EXTRA_DISMISS_FROM_MESSAGE_IDS)) {
                ArrayList<String> threadIds = intent.getStringArrayListExtra(EXTRA_DISMISS_FROM_MESSAGE_IDS);
                dismissMessages(threadIds);
            }
        }
    }


    private void dismissMessage(String messageId) {
        MessagingHelperEx.getInstance(this).dismissMessage(messageId);
    }

    private void dismissMessages(ArrayList<String> messageIds) {
        MessagingHelperEx.getInstance(this).dismissMessages(messageIds);
    }

}
