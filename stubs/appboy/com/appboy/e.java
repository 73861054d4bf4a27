// Stand-in for Appboy's user type as the code names it (obfuscated com.appboy.e): custom attributes kept on the device, sent nowhere.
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

    /** Sets the first name (setFirstName). */
    public boolean a(String firstName) {
        store.edit().putString("first_name", firstName).apply();
        return true;
    }

    /** Sets the email (setEmail); anything without an @ between text is refused. */
    public boolean c(String email) {
        if (email != null && !email.matches("[^@\\s]+@[^@\\s]+")) {
            return false;
        }
        store.edit().putString("email", email).apply();
        return true;
    }

    /** Sets an int custom attribute (setCustomUserAttribute). */
    public boolean a(String key, int value) {
        if (!isValidKey(key)) {
            return false;
        }
        store.edit().putInt("custom." + key, value).apply();
        return true;
    }

    /** Sets a boolean custom attribute (setCustomUserAttribute). */
    public boolean a(String key, boolean value) {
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
