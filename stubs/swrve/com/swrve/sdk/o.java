// Stand-in for SwrveSDK's instance accessor as the code names it (obfuscated com.swrve.sdk.o; a()=getInstance, null until created).
package com.swrve.sdk;

public final class o {

    private o() {
    }

    public static c_2 a() {
        return al.a().getInstance();
    }
}
