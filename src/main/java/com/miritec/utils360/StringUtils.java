/*
 * Holds null-tolerant helpers for testing whether text is empty and for joining strings with a
 * delimiter.
 */
package com.miritec.utils360;

@SuppressWarnings("unused")
public class StringUtils {

    public static boolean isEmpty(CharSequence charSequence) {
        return charSequence == null || charSequence.length() == 0;
    }

    public static String join(CharSequence delimiter, String[] strings) {
        // A null or zero-length array gives null, not an empty string.
        if (strings == null || strings.length < 1) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        boolean firstTime = true;
        for (String s: strings) {
            if (firstTime) {
                firstTime = false;
            } else {
                // The delimiter goes before every element except the first, so {"a","b"} with ","
                // gives "a,b"; a null element is appended as "null".
                sb.append(delimiter);
            }
            sb.append(s);
        }
        return sb.toString();
    }

}
