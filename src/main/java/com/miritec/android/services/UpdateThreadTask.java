/*
 * Turns a read-receipt payload into a MessageReadReceipt with the shared JSON parser and saves it
 * through the service's store.
 */
package com.miritec.android.services;

import com.miritec.android.communication.http.requests.HttpRequests;
import com.miritec.android.models.gson.MessageReadReceipt;

/**
 * Stores a received read receipt.
 */
class UpdateThreadTask implements Runnable {

    private final MessagingService service;
    private final Object message;

    UpdateThreadTask(MessagingService service, Object message) {
        this.service = service;
        this.message = message;
    }

    @Override
    public void run() {
        // The payload is parsed from its toString form, and malformed JSON makes the Gson parser
        // throw.
        MessageReadReceipt receipt = HttpRequests.getJsonParser().fromJson(message.toString(), MessageReadReceipt.class);
        // A null parse result saves nothing.
        if (receipt != null) {
            service.store.updateReadReceipt(receipt);
        }
    }
}
