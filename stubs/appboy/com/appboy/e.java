// Stand-in for Appboy's user type as the code names it (obfuscated com.appboy.e, AppboyUser): attributes kept on the device, sent nowhere. Letter-named setters are the ones the code calls.
package com.appboy;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Setters answer whether the value was accepted: a blank attribute key, or a value that is not
 * valid for the field, is refused, as the SDK did.
 */
public class e {

    private final SharedPreferences store;

    e(Context context, String userId) {
        String name = "appboy_stand_in_user_" + (userId == null ? "anonymous" : userId);
        this.store = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** setFirstName. */
    public boolean a(String firstName) {
        return setFirstName(firstName);
    }

    public boolean setFirstName(String firstName) {
        store.edit().putString("first_name", firstName).apply();
        return true;
    }

    /** setEmail. */
    public boolean c(String email) {
        return setEmail(email);
    }

    /** Anything without an @ between text is refused. */
    public boolean setEmail(String email) {
        if (email != null && !email.matches("[^@\\s]+@[^@\\s]+")) {
            return false;
        }
        store.edit().putString("email", email).apply();
        return true;
    }

    /** setCustomUserAttribute. */
    public boolean a(String key, int value) {
        return setCustomUserAttribute(key, value);
    }

    public boolean setCustomUserAttribute(String key, int value) {
        if (!isValidKey(key)) {
            return false;
        }
        store.edit().putInt("custom." + key, value).apply();
        return true;
    }

    /** setCustomUserAttribute. */
    public boolean a(String key, boolean value) {
        return setCustomUserAttribute(key, value);
    }

    public boolean setCustomUserAttribute(String key, boolean value) {
        if (!isValidKey(key)) {
            return false;
        }
        store.edit().putBoolean("custom." + key, value).apply();
        return true;
    }

    private static boolean isValidKey(String key) {
        return key != null && key.trim().length() > 0;
    }
}
