package com.miritec.android.messaging.data;

import android.content.Context;
import android.database.Cursor;

import java.util.List;

/**
 * The reads and notification dismissals of the messaging screens and services, on the store kept
 * by MessagingHelper.
 */
public class MessagingHelperEx {

    private static MessagingHelperEx instance;

    private final MessagingHelper store;

    public static synchronized MessagingHelperEx getInstance(Context context) {
        if (instance == null) {
            instance = new MessagingHelperEx(MessagingHelper.getInstance(context));
        }
        return instance;
    }

    private MessagingHelperEx(MessagingHelper store) {
        this.store = store;
    }

    public Cursor getThreadsForCircle(String circleId) {
        return store.getThreadsForCircle(circleId);
    }

    public Cursor getMessages(String threadId) {
        return store.getMessages(threadId);
    }

    /**
     * Dismisses the message and the older messages of its thread, as its notification showed them.
     */
    public void dismissMessage(String messageId) {
        store.dismissThroughMessage(messageId);
    }

    public void dismissMessages(List<String> messageIds) {
        if (messageIds == null) {
            return;
        }
        for (String messageId : messageIds) {
            store.dismissThroughMessage(messageId);
        }
    }
}
