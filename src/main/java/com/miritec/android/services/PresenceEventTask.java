/*
 * Holds one presence payload with its channel and thread, and on run passes it to the service's
 * handlePresence.
 */
package com.miritec.android.services;

/**
 * Records a keyboard presence event (its JSON) that arrived for a thread.
 */
class PresenceEventTask implements Runnable {

    private final MessagingService service;
    private final String threadId;
    private final String channel;
    private final String message;

    PresenceEventTask(MessagingService service, String threadId, String channel, String message) {
        this.service = service;
        this.threadId = threadId;
        this.channel = channel;
        this.message = message;
    }

    @Override
    public void run() {
        // A null payload is dropped, so handlePresence only gets payloads that are present.
        if (message != null) {
            service.handlePresence(channel, threadId, message);
        }
    }
}
