package com.miritec.android.services;

import com.android.volley.Response;
import com.miritec.android.models.gson.MessageThread;
import com.miritec.android.models.gson.MessageThreads;

/**
 * Stores the fetched threads on the handler thread, tells the screens of each stored thread's
 * circle, and records the sync time that history requests start from.
 */
class ThreadsResponseListener implements Response.Listener<MessageThreads> {

    private final MessagingService service;

    ThreadsResponseListener(MessagingService service) {
        this.service = service;
    }

    @Override
    public void onResponse(final MessageThreads response) {
        service.handler.enqueue(new Runnable() {
            @Override
            public void run() {
                if (response != null && response.threads != null) {
                    for (MessageThread thread : response.threads) {
                        if (service.sendThread(thread)) {
                            service.broadcastCircleUpdate(thread.circleId);
                        }
                    }
                }
                service.lastSyncTime = System.currentTimeMillis() / 1000L;
            }
        });
    }
}
