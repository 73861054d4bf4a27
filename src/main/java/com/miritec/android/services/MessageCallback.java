/*
 * Passes each message on a thread's message channel to the service's handleNewMessage, along with
 * the thread id the service parses from the channel name.
 */
package com.miritec.android.services;

import com.pubnub.api.Callback;

/**
 * A new message on a thread's message channel.
 */
class MessageCallback extends Callback {

    private final MessagingService service;

    MessageCallback(MessagingService service) {
        this.service = service;
    }

    @Override
    public void successCallback(String channel, Object message) {
        service.handleNewMessage(channel, service.getThreadIdFromChannel(channel), message);
    }
}
