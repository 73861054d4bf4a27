package com.miritec.android.services;

/**
 * Someone typed in a thread: its thread-changed notice goes out (throttled, retried later).
 */
class TypingEventTask implements Runnable {

    private final MessagingService service;
    private final String threadId;

    TypingEventTask(MessagingService service, String threadId) {
        this.service = service;
        this.threadId = threadId;
    }

    @Override
    public void run() {
        service.scheduleTypingTimeout(threadId);
    }
}
