/*
 * When run, it calls the service's notifyThreadChanged for this channel with false as the second
 * argument.
 */
package com.miritec.android.services;

/**
 * The delayed retry of a throttled thread-changed notice.
 */
class RefreshTypingTask implements Runnable {

    private final MessagingService service;
    private final String channel;

    RefreshTypingTask(MessagingService service, String channel) {
        this.service = service;
        this.channel = channel;
    }

    @Override
    public void run() {
        service.notifyThreadChanged(channel, false);
    }
}
