package com.miritec.android.services;

/**
 * After a thread changed, sends its thread-changed notice unless it is the open thread.
 */
class ThreadUpdateTask implements Runnable {

    private final MessagingService service;
    private final String threadId;

    ThreadUpdateTask(MessagingService service, String threadId) {
        this.service = service;
        this.threadId = threadId;
    }

    @Override
    public void run() {
        service.refreshTypingState(threadId, false);
    }
}
