package com.miritec.android.services;

/**
 * Tells the screens that a thread, and its circle's thread list, changed.
 */
class PostThreadUpdateTask implements Runnable {

    private final MessagingService service;
    private final String threadId;
    private final String circleId;

    PostThreadUpdateTask(MessagingService service, String threadId, String circleId) {
        this.service = service;
        this.threadId = threadId;
        this.circleId = circleId;
    }

    @Override
    public void run() {
        service.broadcastThreadUpdate(threadId);
        service.broadcastCircleUpdate(circleId);
    }
}
