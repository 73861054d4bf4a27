package com.miritec.model_store.base;

import io.realm.RealmObject;
import io.realm.IntRangeRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class IntRange extends RealmObject implements IntRangeRealmProxyInterface {
    private int min;
    private int max;

    /**
     * This returns the max bound through the accessor realmGet$max().
     */
    public int getMaxValue() {
        return realmGet$max();
    }

    public IntRange() {
        // Realm proxy instances need their object context injected
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * A single value sets both bounds, so IntRange(5) has min 5 and max 5.
     */
    public IntRange(int value) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$min(value);
        realmSet$max(value);
    }

    // Realm accessors for min and max
    @Override
    public void realmSet$min(int min) {
        this.min = min;
    }

    @Override
    public int realmGet$min() {
        return min;
    }

    @Override
    public void realmSet$max(int max) {
        this.max = max;
    }

    @Override
    public int realmGet$max() {
        return max;
    }
}
