package com.miritec.android.history;

/**
 * Create memory reference for primitive int
 */
public class IntHolder {
    /**
     * Mutable box, so an int can be changed through a shared reference.
     */
    int value;

    public int getValue() {
        return value;
    }


    /**
     * A null Integer throws NullPointerException on unboxing.
     */
    public IntHolder(Integer value) {
        this.value = value;
    }

}
