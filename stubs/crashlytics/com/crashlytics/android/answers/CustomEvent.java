// Stand-in for Answers' CustomEvent (com.crashlytics.android.answers): a named event with string attributes.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomEvent {

    private final String eventName;
    private final Map<String, String> attributes = new LinkedHashMap<>();

    public CustomEvent(String eventName) {
        this.eventName = eventName;
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        // Takes any key and value, whereas Answers enforces limits on them.
        attributes.put(key, value);
        return this;
    }

    public String getEventName() {
        return eventName;
    }


    @Override
    public String toString() {
        return "{eventName:\"" + eventName + "\", customAttributes:" + attributes + "}";
    }
}
