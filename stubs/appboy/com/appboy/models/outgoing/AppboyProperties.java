// Stand-in for Appboy's com.appboy.models.outgoing.AppboyProperties: the named values sent with a custom event.
package com.appboy.models.outgoing;

import java.util.LinkedHashMap;
import java.util.Map;

public class AppboyProperties {

    private final Map<String, String> properties = new LinkedHashMap<>();

    public AppboyProperties addProperty(String key, String value) {
        properties.put(key, value);
        return this;
    }

    /** The values added so far, in the order they were added. */
    @Override
    public String toString() {
        return properties.toString();
    }
}
