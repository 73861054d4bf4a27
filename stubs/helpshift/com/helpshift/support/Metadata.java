// Stand-in for Helpshift's Metadata (com.helpshift.support.Metadata): custom issue data plus tags.
package com.helpshift.support;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Metadata {

    private final Map<String, Object> data;
    private final String[] tags;

    public Metadata(Map<String, Object> data, String[] tags) {
        this.data = data == null ? new HashMap<String, Object>() : new HashMap<>(data);
        this.tags = tags == null ? new String[0] : tags.clone();
    }

    @Override
    public String toString() {
        return "{data=" + data + ", tags=" + Arrays.toString(tags) + "}";
    }
}
