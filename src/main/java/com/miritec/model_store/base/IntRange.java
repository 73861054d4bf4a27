package com.miritec.model_store.base;

import io.realm.RealmObject;
import io.realm.ba;
import io.realm.internal.RealmObjectProxy;

public class IntRange extends ab implements ba {
    private int min;
    private int max;

    /**
     * This returns the max bound through the accessor c().
     */
    public int getMaxValue() {
        return c();
    }

    public IntRange() {
        // Realm proxy instances need their object context injected
        if (this instanceof l) {
            ((RealmObjectProxy) this).N_();
        }
    }

    /**
     * A single value sets both bounds, so IntRange(5) has min 5 and max 5.
     */
    public IntRange(int value) {
        if (this instanceof l) {
            ((RealmObjectProxy) this).N_();
        }
        a(value);
        b(value);
    }

    // Realm accessors: a(int)/b() set and get min, b(int)/c() set and get max
    @Override
    public void a(int min) {
        this.min = min;
    }

    @Override
    public int b() {
        return min;
    }

    @Override
    public void b(int max) {
        this.max = max;
    }

    @Override
    public int c() {
        return max;
    }
}
