package com.miritec;

/**
 * Null-safe value comparison used by the older models' equals methods.
 */
public final class DistanceFormatter {

    private DistanceFormatter() {
    }

    /**
     * True when both are null, or both are equal by equals().
     */
    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equal(Object a, Object b) {
        return areEqual(a, b);
    }
}
