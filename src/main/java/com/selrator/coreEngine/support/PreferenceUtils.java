package com.selrator.coreEngine.support;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * Use for shared preferences and its storage
 */
public class PreferenceUtils {

    /**
     * @param context  - Application Context
     * @param prefName - Provide Preference name
     * @param key      - Provide Preference Key
     * @param value    - Provide Preference Value
     */
    synchronized public static void putPreference(Context context, String prefName, String key, Object value) {
        try {
            // A null context or key is only logged and nothing is written; a null prefName is
            // passed through to getSharedPreferences as given.
            if (context == null || key == null) {
                CoreLogger.logTagged("PRI_PREF_H", "putToPreference", "Exception " +
                        "context == null || key == null, " + "context:" + context + ", key: " + key);
                return;
            }
            SharedPreferences.Editor prefEditor =
                    context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
            // The runtime type of value picks the typed setter. Anything not listed, including null,
            // is stored as the String.valueOf text, so a null value becomes the string "null".
            if (value instanceof Boolean) {
                prefEditor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Float) {
                prefEditor.putFloat(key, (Float) value);
            } else if (value instanceof Long) {
                prefEditor.putLong(key, (Long) value);
            } else if (value instanceof Integer) {
                prefEditor.putInt(key, (Integer) value);
            } else if (value instanceof String) {
                prefEditor.putString(key, (String) value);
            } else if (value instanceof Set) {
                // The cast is unchecked, so the elements are assumed to be Strings and are not
                // checked here.
                prefEditor.putStringSet(key, (Set<String>) value);
            } else {
                prefEditor.putString(key, String.valueOf(value));
            }
            // apply() queues the disk write and returns before it completes.
            prefEditor.apply();
        } catch (Exception e) {
            CoreLogger.logEntry(true, "PRI_PREF_H",
                    "putToPreference", "Exception: " + e.getLocalizedMessage());
        }
    }


    /**
     * @param context      - Application Context
     * @param prefName     - Preference name
     * @param key          - Preference key for which value to be fetched
     * @param defaultValue - Preference default value
     * @return T - Generic
     */
    synchronized public static <T> T getPreference(Context context, String prefName, String key, T defaultValue) {
        // Callers get null, not defaultValue, when context or key is null or a read fails.
        // Unboxing the result straight into a primitive can therefore throw.
        if (context == null || key == null) {
            CoreLogger.logTagged("PRI_PREF_H", "getFromPreference", "Exception" +
                    " context == null || key == null, context:" + context + ", key: " + key);
            return null;
        }
        try {
            // The type of defaultValue picks the typed getter. If the key holds a different type,
            // SharedPreferences throws ClassCastException, which the catch turns into null.
            if (defaultValue instanceof Boolean) {
                return (T) Boolean.valueOf(context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getBoolean(key, (Boolean) defaultValue));
            } else if (defaultValue instanceof Float) {
                return (T) Float.valueOf(context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getFloat(key, (Float) defaultValue));
            } else if (defaultValue instanceof Long) {
                return (T) Long.valueOf(context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getLong(key, (Long) defaultValue));
            } else if (defaultValue instanceof Integer) {
                return (T) Integer.valueOf(context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getInt(key, (Integer) defaultValue));
            } else if (defaultValue instanceof Set) {
                return (T) context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getStringSet(key, (Set<String>) defaultValue);
            }
            // Every other default type reads back as a String, matching how putPreference stores
            // unlisted types. A null default is passed as the text "null".
            return (T) context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getString(key, String.valueOf(defaultValue));
        } catch (Exception e) {
            CoreLogger.logEntry(true, "PRI_PREF_H",
                    "getFromPreference", "Exception: " + e.getLocalizedMessage());
            return null;
        }
    }

}
