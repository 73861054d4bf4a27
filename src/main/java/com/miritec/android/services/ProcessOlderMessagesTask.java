package com.miritec.android.services;

import com.miritec.android.models.gson.Message;
import com.miritec.android.models.gson.Messages;

/**
 * Stores a page of a thread's earlier messages as sent; an empty page marks nothing. The screens
 * are told the thread changed.
 */
class ProcessOlderMessagesTask implements Runnable {

    private final MessagingService service;
    private final String threadId;
    private final Messages messages;

    ProcessOlderMessagesTask(MessagingService service, String threadId, Messages messages) {
        this.service = service;
        this.threadId = threadId;
        this.messages = messages;
    }

    @Override
    public void run() {
        if (messages != null && messages.messages != null) {
            for (Message message : messages.messages) {
                message.threadId = threadId;
                message.sent = true;
                service.store.saveMessage(message);
            }
        }
        service.broadcastThreadUpdate(threadId);
    }
}
