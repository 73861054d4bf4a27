/*
 * Recovers text by Base64-decoding the source and XORing each byte with the key's bytes, using the
 * platform default charset for both conversions.
 */
package com.miritec.utils360;

import android.util.Base64;

public class XorCipher {

    public String decrypt(String source, String key) {
        return new String(xor(decodeBase64(source), key.getBytes()));
    }

    private byte[] xor(byte[] encrypted, byte[] key) {
        byte[] decrypted = new byte[encrypted.length];
        for (int i = 0; i < encrypted.length; i++) {
            // i % key.length repeats the key: with a 3-byte key, bytes are used as 0,1,2,0,1,…; an
            // empty key throws ArithmeticException.
            decrypted[i] = (byte) (encrypted[i] ^ key[i % key.length]);
        }
        return decrypted;
    }

    private byte[] decodeBase64(String source) {
        return Base64.decode(source, Base64.DEFAULT);
    }
}
