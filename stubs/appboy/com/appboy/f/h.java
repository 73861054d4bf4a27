// Stand-in for Appboy's string helpers as the code calls them (obfuscated com.appboy.f.h, StringUtils; c(String)=isNullOrBlank).
package com.appboy.f;

public final class h {

    private h() {
    }

    /** True when the text is null, empty or only whitespace. */
    public static boolean c(String text) {
        return text == null || text.trim().length() == 0;
    }
}
