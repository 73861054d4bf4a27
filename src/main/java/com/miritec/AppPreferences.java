package com.miritec;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.miritec.android.settings.data.SettingsProvider;

/**
 * The older screens' small settings: plain strings in the app's default shared preferences, and
 * whether a user is signed in (the current settings provider knows that).
 */
public final class AppPreferences {

    private AppPreferences() {
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    /**
     * Stores key/value pairs given one after the other: {key1, value1, key2, value2, ...}.
     */
    public static void putStrings(Context context, String[] keysAndValues) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            editor.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        editor.apply();
    }

    public static boolean isLoggedIn(Context context) {
        return SettingsProvider.isLoggedIn(context);
    }
}
