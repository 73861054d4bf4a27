/*
 * Holds an untyped presence payload for one thread and passes it to the service's handlePresence
 * when run.
 */
package com.miritec.android.services;

/**
 * Records a keyboard presence event of a thread.
 */
class PresenceUpdateTask implements Runnable {

    private final MessagingService service;
    private final Object message;
    private final String threadId;

    PresenceUpdateTask(MessagingService service, Object message, String threadId) {
        this.service = service;
        this.message = message;
        this.threadId = threadId;
    }

    @Override
    public void run() {
        // The channel argument is null here, so handlePresence gets only the thread id and the
        // payload.
        service.handlePresence(null, threadId, message);
    }
}
