/*
 * A PubNub callback that hands each received message to the service's updateThread, with the
 * channel and the thread id taken from that channel.
 */
package com.miritec.android.services;

import com.pubnub.api.Callback;

/**
 * A read receipt on a thread's read-receipts channel.
 */
class SendCallback extends Callback {

    private final MessagingService service;

    SendCallback(MessagingService service) {
        this.service = service;
    }

    @Override
    public void successCallback(String channel, Object message) {
        service.updateThread(channel, service.getThreadIdFromChannel(channel), message);
    }
}
