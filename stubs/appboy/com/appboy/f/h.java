// Stand-in for Appboy's StringUtils as the code names it (obfuscated com.appboy.f.h); its c(String) (isNullOrBlank) comes from StringUtils.
package com.appboy.f;

import com.appboy.support.StringUtils;

public final class h extends StringUtils {

    private h() {
    }
}
