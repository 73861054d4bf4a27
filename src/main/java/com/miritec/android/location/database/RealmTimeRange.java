/*
 * Stores a start and end time as a Realm object, with a no-argument constructor for Realm and a
 * second one that sets both values. Neither constructor checks that start is not after end.
 */
package com.miritec.android.location.database;

import io.realm.RealmObject;
import io.realm.RealmTimeRangeRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class RealmTimeRange extends RealmObject implements RealmTimeRangeRealmProxyInterface {
    private long end;
    private long start;

    public long getStart() {
        return realmGet$start();
    }

    public RealmTimeRange() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * The parameters come end first, then start. For example, new RealmTimeRange(2000, 1000) gives
     * start 1000 and end 2000.
     */
    public RealmTimeRange(long end, long start) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // The values are set through the accessors, so a proxy instance stores them through its
        // overrides; a plain one just fills the fields.
        realmSet$end(end);
        realmSet$start(start);
    }

    // Field accessors required by the Realm proxy interface
    @Override
    public void realmSet$end(long end) {
        this.end = end;
    }

    /**
     * realmGet$end() returns end while realmSet$start(long) sets start.
     */
    @Override
    public long realmGet$end() {
        return this.end;
    }

    @Override
    public void realmSet$start(long start) {
        this.start = start;
    }

    @Override
    public long realmGet$start() {
        return this.start;
    }
}
