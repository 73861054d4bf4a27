// Stand-in for Swrve's SwrveConfig as the code names it (obfuscated com.swrve.sdk.b.a; a(String)=withPush(senderId)).
package com.swrve.sdk.b;

public class a_2 {

    private final String senderId;

    private a_2(String senderId) {
        this.senderId = senderId;
    }

    public static a_2 a(String senderId) {
        return new a_2(senderId);
    }
}
