package com.miritec.android.shared.utils;

/**
 * Hash codes of primitive values for hashCode implementations, as their boxed types compute them.
 */
public class Hashes {

    public static int hashDouble(double value) {
        return Double.hashCode(value);
    }

    public static int hashLong(long value) {
        return Long.hashCode(value);
    }
}
