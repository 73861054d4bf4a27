package com.miritec.android.services;

import com.miritec.android.utils.Logger;
import com.pubnub.api.Callback;
import com.pubnub.api.PubnubError;

/**
 * Read receipts and keyboard presence are sent fire-and-forget; a failure is only logged.
 */
class PublishCallback extends Callback {

    private final MessagingService service;

    PublishCallback(MessagingService service) {
        this.service = service;
    }

    @Override
    public void errorCallback(String channel, PubnubError error) {
        Logger.warn("MessagingService", "Publish to " + channel + " failed: " + error);
    }
}
