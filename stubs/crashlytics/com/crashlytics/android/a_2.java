// Stand-in for the Crashlytics static setters as the code calls them (obfuscated com.crashlytics.android.a: a(String)=setUserIdentifier, a(String,boolean)=setBool).
package com.crashlytics.android;

public final class a_2 {

    private a_2() {
    }

    /** Sets the user identifier reported with crashes. */
    public static void a(String userIdentifier) {
        Crashlytics.userIdentifier = userIdentifier;
    }

    /** Sets a boolean custom key reported with crashes. */
    public static void a(String key, boolean value) {
        synchronized (Crashlytics.keys) {
            Crashlytics.keys.put(key, String.valueOf(value));
        }
    }
}
