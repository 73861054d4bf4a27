/*
 * Realm row pairing a batched payload string with the millisecond time it was stored.
 */
package com.miritec.android.location.database;

import io.realm.RealmObject;

public class BatchedLocation extends RealmObject {

    String payload;

    long timestamp;

    public String getPayload() {
        return payload;
    }
}
