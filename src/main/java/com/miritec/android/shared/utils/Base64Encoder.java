package com.miritec.android.shared.utils;

import android.util.Base64;

/**
 * Base64 encoding of payloads sent to the backend; flags as in android.util.Base64 (2 = NO_WRAP).
 */
public class Base64Encoder {

    public static String encode(byte[] input, int flags) {
        return Base64.encodeToString(input, flags);
    }

    public static String encodeToString(byte[] input, int flags) {
        return Base64.encodeToString(input, flags);
    }
}
