// Stand-in for Appboy's instance accessor as the code names it (obfuscated com.appboy.a; a(Context)=getInstance).
package com.appboy;

import android.content.Context;

public final class a_2 {

    private a_2() {
    }

    public static Appboy a(Context context) {
        return Appboy.getInstance(context);
    }
}
