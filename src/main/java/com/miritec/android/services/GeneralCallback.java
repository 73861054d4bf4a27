/*
 * Routes each message on the user's channel group by the request type the service derives from the
 * channel name. Thread channels trigger a channel update, while message, read-receipt and presence
 * channels go to the service's matching callbacks; other types are dropped. Connect and reconnect
 * both refresh the channel's thread and, if the service was woken, release the wake lock. Errors
 * are only logged.
 */
package com.miritec.android.services;

import com.miritec.android.utils.Logger;
import com.pubnub.api.Callback;
import com.pubnub.api.PubnubError;

/**
 * The callback of the user's channel group: each event goes to the callback of its channel's
 * kind; a (re)connect syncs what was missed and ends a resync's wake lock.
 */
class GeneralCallback extends Callback {

    private final MessagingService service;

    GeneralCallback(MessagingService service) {
        this.service = service;
    }

    @Override
    public void successCallback(String channel, Object message) {
        switch (service.getRequestType(channel)) {
            case THREADS:
                service.onChannelUpdate(channel, service.getThreadIdFromChannel(channel));
                break;
            case MESSAGES:
                service.messageCallback.successCallback(channel, message);
                break;
            case READ_RECEIPTS:
                service.sendCallback.successCallback(channel, message);
                break;
            case KEYBOARD_PRESENCE:
                service.presenceCallback.successCallback(channel, message);
                break;
            default:
                break;
        }
    }

    @Override
    public void connectCallback(String channel, Object message) {
        onConnected(channel);
    }

    @Override
    public void reconnectCallback(String channel, Object message) {
        onConnected(channel);
    }

    @Override
    public void errorCallback(String channel, PubnubError error) {
        Logger.warn("MessagingService", "Channel error on " + channel + ": " + error);
    }

    private void onConnected(String channel) {
        service.refreshThread(channel, null);
        // The flag is cleared before the release, so a later connect won't release the wake lock a
        // second time.
        if (service.woken) {
            service.woken = false;
            MessagingService.releaseWakeLock(service);
        }
    }
}
