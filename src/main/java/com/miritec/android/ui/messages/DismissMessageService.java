/*
 * Dismisses stored messages from a notification action. The two factory methods build one-shot
 * PendingIntents that start this IntentService with either one message id or a list of ids.
 * onHandleIntent then passes them to the MessageStore singleton on the service's worker thread.
 */
package com.miritec.android.ui.messages;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.miritec.android.messaging.MessageStore;

import java.util.ArrayList;

public class DismissMessageService extends IntentService {
    private static final String DISMISS_FROM_MESSAGE_ID = "com.miritec.android.ui.messages.extra.DISMISS_FROM_MESSAGE_ID";
    private static final String DISMISS_FROM_MESSAGE_IDS = "com.miritec.android.ui.messages.extra.DISMISS_FROM_MESSAGE_IDS";

    public static PendingIntent createIdsPendingIntent(Context context, String threadId, ArrayList<String> messageIds) {
        Intent intent = new Intent(context, DismissMessageService.class);
        intent.putStringArrayListExtra(DISMISS_FROM_MESSAGE_IDS, messageIds);
        // The thread id goes in as a category because PendingIntent matching ignores extras but
        // compares categories; each thread gets its own PendingIntent, and FLAG_UPDATE_CURRENT
        // replaces the ids of an earlier one for the same thread.
        intent.addCategory(threadId);
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent createIdPendingIntent(Context context, String threadId, String messageId) {
        Intent intent = new Intent(context, DismissMessageService.class);
        intent.putExtra(DISMISS_FROM_MESSAGE_ID, messageId);
        intent.addCategory(threadId);
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public DismissMessageService() {
        super("DismissMessageService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // The single-id extra is checked first, so an intent carrying both dismisses only that
            // id; a null intent or one with neither extra does nothing.
            if (intent.hasExtra(DISMISS_FROM_MESSAGE_ID)) {
                dismissMessage(intent.getStringExtra(DISMISS_FROM_MESSAGE_ID));
            } else if (intent.hasExtra(DISMISS_FROM_MESSAGE_IDS)) {
                dismissMessages(intent.getStringArrayListExtra(DISMISS_FROM_MESSAGE_IDS));
            }
        }
    }

    private void dismissMessage(String messageId) {
        MessageStore.getInstance(this).dismissMessage(messageId);
    }

    private void dismissMessages(ArrayList<String> messageIds) {
        MessageStore.getInstance(this).dismissMessages(messageIds);
    }
}
