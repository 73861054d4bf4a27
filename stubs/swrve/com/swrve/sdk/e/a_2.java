// Stand-in for Swrve's deep-link listener as the code names it (obfuscated com.swrve.sdk.e.a): given the URI of a campaign action.
package com.swrve.sdk.e;

public interface a_2 {

    /** onAction(uri). */
    void a(String uri);
}
