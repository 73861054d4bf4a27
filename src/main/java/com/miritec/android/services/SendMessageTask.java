/*
 * Passes the circle, thread, participants and text to the service's createMessage, and releases
 * the service's wake lock when that call ends.
 */
package com.miritec.android.services;

import com.miritec.android.models.gson.MessageThread;
import com.miritec.android.utils.ParticipantMap;

/**
 * Creates, stores and sends a new message, then ends the send's wake lock.
 */
class SendMessageTask implements Runnable {

    private final MessagingService service;
    private final String circleId;
    private final String threadId;
    private final ParticipantMap<String, MessageThread.Participant> participants;
    private final String text;

    SendMessageTask(MessagingService service, String circleId, String threadId,
            ParticipantMap<String, MessageThread.Participant> participants, String text) {
        this.service = service;
        this.circleId = circleId;
        this.threadId = threadId;
        this.participants = participants;
        this.text = text;
    }

    @Override
    public void run() {
        // Because the release sits in finally, it also runs when createMessage throws, so a failed
        // send does not leave the wake lock held.
        try {
            service.createMessage(circleId, threadId, participants, text);
        } finally {
            MessagingService.releaseWakeLock(service);
        }
    }
}
