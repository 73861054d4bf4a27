package com.miritec.android.services;

/**
 * Deletes a message of a thread from the store and tells the screens the thread changed.
 */
class MessageEventTask implements Runnable {

    private final MessagingService service;
    private final String messageId;
    private final String threadId;

    MessageEventTask(MessagingService service, String messageId, String threadId) {
        this.service = service;
        this.messageId = messageId;
        this.threadId = threadId;
    }

    @Override
    public void run() {
        service.store.deleteMessage(threadId, messageId);
        service.broadcastThreadUpdate(threadId);
    }
}
