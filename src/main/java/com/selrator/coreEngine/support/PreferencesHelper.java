/*
 * Stores, removes and reads single values in the app's default shared preferences. The typed
 * accessor is chosen from the runtime type of the value, or of the default when reading. Changes
 * are committed with apply, which updates memory at once and writes to disk in the background. A
 * null context or key is logged and ignored; on reads it returns null instead of the default.
 */
package com.selrator.coreEngine.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

public class PreferencesHelper {

    // Put the data to SharedPreferences
    public synchronized static void putPreference(Context context, String key, Object value) {

        try {
            if (context == null || key == null) {
                CoreLogger.logTagged("PREF_H", "putToPreference", "Exception context == null || key == null, context:"+context+", key: "+key);
                return;
            }
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPref.edit();

            // Types are matched in this order. A Double, a Short or any other type falls through
            // to its String.valueOf text, so a double 1.5 is stored as "1.5" and can later be read
            // back only as a String. A null value also falls through and is stored as "null".
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Set) {
                // The Set is passed unchecked to the string-set slot of SharedPreferences.
                editor.putStringSet(key, (Set) value);
            } else {
                editor.putString(key, String.valueOf(value));
            }
            // apply returns at once, so a failure while writing to disk is not reported here.
            editor.apply();
        } catch (Exception e) {
            CoreLogger.logEntry(true, "PREF_H", "putToPreference", "Exception: "+e.getLocalizedMessage());
        }
    }


    public synchronized static void removePreference(Context context, String key) {

        try {
            if (context == null || key == null) {
                CoreLogger.logTagged("PREF_H", "removeFromPreference", "Exception context == null || key == null, context:"+context+", key: "+key);
                return;
            }
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.remove(key);
            editor.apply();
        } catch (Exception e) {
            CoreLogger.logEntry(true, "PREF_H", "removeFromPreference", "Exception: "+e.getLocalizedMessage());
        }
    }

    /**
     * @param context      application context
     * @param key          key for which the value is to be fetched from shared preference
     * @param defaultValue if no value is found for key in shared preference, the default value is returned
     * @return value stored in storage
     */
    public static synchronized <T> T getPreference(Context context, String key, T defaultValue) {


        // Returns null, not defaultValue, so callers that unbox the result must handle null.
        if (context == null || key == null) {
            CoreLogger.logTagged("PREF_H", "getFromPreference", "Exception context == null || key == null, context:"+context+", key: "+key);
            return null;
        }

        try {
            // The default's runtime type picks the getter. If the stored value has a different
            // type, SharedPreferences throws ClassCastException, which is caught below and turns
            // into null.
            if (defaultValue instanceof Boolean) {
                return (T) Boolean.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, (Boolean) defaultValue));
            } else if (defaultValue instanceof Float) {
                return (T) Float.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getFloat(key, (Float) defaultValue));
            } else if (defaultValue instanceof Long) {
                return (T) Long.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getLong(key, (Long) defaultValue));
            } else if (defaultValue instanceof Integer) {
                return (T) Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getInt(key, (Integer) defaultValue));
            } else if (defaultValue instanceof Set) {
                return (T) PreferenceManager.getDefaultSharedPreferences(context).getStringSet(key, (Set) defaultValue);
            } else {
                // A null default becomes the text "null" as the fallback, so getPreference(ctx,
                // "k", (String) null) on a missing key returns "null". The result is cast
                // unchecked to T.
                return (T) PreferenceManager.getDefaultSharedPreferences(context).getString(key, String.valueOf(defaultValue));
            }
        } catch (Exception e) {
            CoreLogger.logEntry(true, "PREF_H", "getFromPreference", "Exception: "+e.getLocalizedMessage());
            return null;
        }
    }
}
