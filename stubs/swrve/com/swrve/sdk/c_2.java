// Stand-in for Swrve's ISwrve as the code names it (obfuscated com.swrve.sdk.c): the SDK instance that takes events and user properties.
package com.swrve.sdk;

import java.util.Map;

public interface c_2 {

    /** event(name). */
    void a(String eventName);

    /** userUpdate(attributes). */
    void a(Map<String, String> attributes);
}
