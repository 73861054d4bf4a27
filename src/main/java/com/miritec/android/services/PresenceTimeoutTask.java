package com.miritec.android.services;

import com.miritec.android.models.gson.KeyboardPresence;
import com.miritec.android.utils.SparseMessageList;

import java.util.TimerTask;

/**
 * A typing state that was not refreshed in time expires: it leaves the thread's presence list and
 * the screens are told.
 */
class PresenceTimeoutTask extends TimerTask {

    private final MessagingService service;
    private final KeyboardPresence presence;
    private final String threadId;

    PresenceTimeoutTask(MessagingService service, KeyboardPresence presence, String threadId) {
        this.service = service;
        this.presence = presence;
        this.threadId = threadId;
    }

    @Override
    public void run() {
        synchronized (service.presenceByThread) {
            SparseMessageList<KeyboardPresence> list = service.presenceByThread.get(threadId);
            if (list != null) {
                list.remove(presence);
            }
        }
        service.broadcastKeyboardPresence(threadId);
    }
}
