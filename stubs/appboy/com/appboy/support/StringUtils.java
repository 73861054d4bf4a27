// Stand-in for Appboy's com.appboy.support.StringUtils.
package com.appboy.support;

public class StringUtils {

    protected StringUtils() {
    }

    public static boolean isNullOrBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    /** isNullOrBlank. */
    public static boolean c(String text) {
        return isNullOrBlank(text);
    }
}
