// Stand-in for the Crashlytics kit (com.crashlytics.android.Crashlytics): keeps the user keys it is given, uploads nothing.
package com.crashlytics.android;

import java.util.LinkedHashMap;
import java.util.Map;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    static volatile String userIdentifier;
    static final Map<String, String> keys = new LinkedHashMap<>();

    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android:crashlytics";
    }

    /** The user id last set, or null. */
    public static String getUserIdentifier() {
        return userIdentifier;
    }

    /** The custom keys set so far. */
    public static Map<String, String> getKeys() {
        synchronized (keys) {
            return new LinkedHashMap<>(keys);
        }
    }
}
