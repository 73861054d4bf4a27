/*
 * Handles the reply to a history request. The first element of the reply array holds the missed
 * messages, and any non-empty list triggers a thread fetch. A failed request fetches the threads
 * as well.
 */
package com.miritec.android.services;

import com.miritec.android.utils.Logger;
import com.pubnub.api.Callback;
import com.pubnub.api.PubnubError;

import org.json.JSONArray;

/**
 * History since the last sync: when anything was missed, the threads are fetched again.
 */
class HistoryCallback extends Callback {

    private final MessagingService service;

    HistoryCallback(MessagingService service) {
        this.service = service;
    }

    @Override
    public void successCallback(String channel, Object message) {
        if (message instanceof JSONArray) {
            // optJSONArray returns null when element 0 is missing or not an array, so such replies
            // fetch nothing.
            JSONArray history = ((JSONArray) message).optJSONArray(0);
            if (history != null && history.length() > 0) {
                service.fetchThreads();
            }
        }
    }

    @Override
    public void errorCallback(String channel, PubnubError error) {
        Logger.warn("MessagingService", "History failed, fetching threads: " + error);
        service.fetchThreads();
    }
}
