/*
 * Records whether sending one LocationStrategyPair succeeded: the one-argument constructor marks
 * success with no error, the two-argument one marks failure and keeps the error text.
 */
package com.miritec.android.location.network;

import com.miritec.android.location.batching.LocationStrategyPair;

public class SendResult {
    LocationStrategyPair payload;
    boolean success;
    /**
     * Null whenever success is true.
     */
    String error;

    public LocationStrategyPair getPayload() {
        return this.payload;
    }

    public boolean isSuccess() {
        return this.success;
    }

    public SendResult(LocationStrategyPair payload) {
        this.payload = payload;
        this.success = true;
        this.error = null;
    }

    public SendResult(LocationStrategyPair payload, String error) {
        this.payload = payload;
        this.success = false;
        this.error = error;
    }
}
