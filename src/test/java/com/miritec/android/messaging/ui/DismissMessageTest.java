/*
 * Checks DismissMessageService against the local message store alone, with no backend. Each test
 * stores a thread and its messages with rising timestamps, then builds the dismiss intent through
 * createDismissMessageIntent and reads back the intent saved in the returned PendingIntent. It
 * then runs onHandleIntent directly and counts the circle's unread, undismissed messages that
 * remain.
 */
package com.miritec.android.messaging.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.miritec.android.core.models.gson.Message;
import com.miritec.android.core.models.gson.MessageThread;
import com.miritec.android.messaging.data.MessagingHelper;
import com.miritec.android.settings.data.SettingsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Swiping a message notification away: its delete intent runs DismissMessageService. */
@RunWith(RobolectricTestRunner.class)
public class DismissMessageTest {

    @Test
    public void dismissingTheNotificationDismissesTheThreadsMessagesUpToIt() {
        Application app = RuntimeEnvironment.getApplication();
        // Signs in as "me"; every message here comes from "bob", and the first assertion shows all
        // three start out unread.
        SettingsProvider.setCredentials(app, "me", "token", "Bearer");
        MessagingHelper store = MessagingHelper.getInstance(app);
        MessageThread thread = new MessageThread();
        thread.id = "thread-1";
        thread.circleId = "circle-1";
        // The thread is stored with m1 as its latest message, then m2 and m3 follow later in time.
        thread.message = message("m1", 100);
        store.insertThread(thread);
        store.insertMessage(message("m2", 200));
        store.insertMessage(message("m3", 300));
        assertEquals(3, store.getUnreadCountNotDismissed("circle-1"));

        // Dismissing up to m2 (timestamp 200) covers m1 and m2 but not m3 (timestamp 300), which
        // leaves 1.
        Intent delete = shadowOf(DismissMessageService.createDismissMessageIntent(app, thread.id, "m2")).getSavedIntent();
        // onHandleIntent is called directly so the dismissal runs synchronously on the test thread
        // before the assertion.
        Robolectric.buildService(DismissMessageService.class, delete).create().get().onHandleIntent(delete);

        assertEquals(1, store.getUnreadCountNotDismissed("circle-1"));
    }

    /** A newer message of the thread updates its notification; swiping it away dismisses the newer message too. */
    @Test
    public void dismissingAnUpdatedNotificationDismissesItsNewestMessage() {
        Application app = RuntimeEnvironment.getApplication();
        SettingsProvider.setCredentials(app, "me", "token", "Bearer");
        MessagingHelper store = MessagingHelper.getInstance(app);
        MessageThread thread = new MessageThread();
        thread.id = "thread-2";
        thread.circleId = "circle-2";
        thread.message = message("thread-2", "n1", 100);
        store.insertThread(thread);
        store.insertMessage(message("thread-2", "n2", 200));
        // The dismiss intent for n2 is built as the first notification would build it, before n3
        // exists; the result is discarded.
        DismissMessageService.createDismissMessageIntent(app, thread.id, "n2");
        store.insertMessage(message("thread-2", "n3", 300));

        // Dismissing up to n3 (timestamp 300) covers n1, n2 and n3, so 0 remain.
        Intent delete = shadowOf(DismissMessageService.createDismissMessageIntent(app, thread.id, "n3")).getSavedIntent();
        Robolectric.buildService(DismissMessageService.class, delete).create().get().onHandleIntent(delete);

        assertEquals(0, store.getUnreadCountNotDismissed("circle-2"));
    }

    /**
     * Shorthand for a message in thread-1, the thread of the first test.
     */
    private static Message message(String id, long timestamp) {
        return message("thread-1", id, timestamp);
    }

    /**
     * Every message is a TEXT from "bob" whose text is built from its id, so the timestamp alone
     * orders them.
     */
    private static Message message(String threadId, String id, long timestamp) {
        Message message = new Message();
        message.id = id;
        message.threadId = threadId;
        message.senderId = "bob";
        message.text = "hello " + id;
        message.type = Message.Type.TEXT;
        message.timestamp = timestamp;
        return message;
    }
}
