// Stand-in for the Crashlytics kit (com.crashlytics.android.Crashlytics): keeps the user id and custom keys it is given; no crash report is uploaded. Letter-named methods are the ones the code calls.
package com.crashlytics.android;

import java.util.LinkedHashMap;
import java.util.Map;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static volatile String userIdentifier;
    private static final Map<String, String> keys = new LinkedHashMap<>();

    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android:crashlytics";
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    /** setUserIdentifier. */
    public static void a(String identifier) {
        setUserIdentifier(identifier);
    }

    public static void setBool(String key, boolean value) {
        synchronized (keys) {
            keys.put(key, String.valueOf(value));
        }
    }

    /** setBool. */
    public static void a(String key, boolean value) {
        setBool(key, value);
    }
}
