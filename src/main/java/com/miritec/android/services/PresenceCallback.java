package com.miritec.android.services;

import com.pubnub.api.Callback;

/**
 * A keyboard presence event on a thread's presence channel.
 */
class PresenceCallback extends Callback {

    private final MessagingService service;

    PresenceCallback(MessagingService service) {
        this.service = service;
    }

    @Override
    public void successCallback(String channel, Object message) {
        service.onPresenceUpdate(channel, service.getThreadIdFromChannel(channel), message);
    }
}
