package com.miritec.android.location.database;

import io.realm.RealmObject;
import io.realm.au;
import io.realm.internal.RealmObjectProxy;

public class RealmTimeRange extends RealmObject implements au {
    private long end;
    private long start;

    public long getStart() {
        return c();
    }

    public RealmTimeRange() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Arguments come end first, then start; passing start first stores them swapped.
     */
    public RealmTimeRange(long end, long start) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        a(end);
        b(start);
    }

    // Field accessors required by the Realm proxy interface
    @Override
    public void a(long end) {
        this.end = end;
    }

    /**
     * b() returns end while b(long) sets start, so the name alone does not tell which field is
     * meant.
     */
    @Override
    public long b() {
        return this.end;
    }

    @Override
    public void b(long start) {
        this.start = start;
    }

    @Override
    public long c() {
        return this.start;
    }
}
