package com.miritec.android.services;

import com.google.gson.Gson;

/**
 * Stores a message that arrived on a thread's channel and tells the screens the thread changed.
 */
class NewMessageTask implements Runnable {

    private final MessagingService service;
    private final String threadId;
    private final Object message;

    NewMessageTask(MessagingService service, String threadId, Object message) {
        this.service = service;
        this.threadId = threadId;
        this.message = message;
    }

    @Override
    public void run() {
        if (service.saveReceivedMessage(new Gson(), threadId, message.toString())) {
            service.broadcastThreadUpdate(threadId);
        }
    }
}
