package com.miritec.android.services;

/**
 * A thread-list channel changed (a new or updated thread): the threads are fetched again.
 */
class ChannelUpdateTask implements Runnable {

    private final MessagingService service;
    private final String threadId;
    private final String channel;

    ChannelUpdateTask(MessagingService service, String threadId, String channel) {
        this.service = service;
        this.threadId = threadId;
        this.channel = channel;
    }

    @Override
    public void run() {
        service.fetchThreads();
    }
}
