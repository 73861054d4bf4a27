package com.gallevo.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallevo.sdk.GallevoConfiguration;
import com.gallevo.sdk.utilities.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's persistent settings, kept in its own shared preferences so that the SDK can set
 * itself up again after its process restarts.
 */
public class SettingsStore {
    public static final int SETUP_STATE_NONE = 0;
    public static final int SETUP_STATE_IN_PROGRESS = 1;
    public static final int SETUP_STATE_DONE = 2;

    private static final String PREFS_NAME = "gallevo_sdk_settings";
    private static final String KEY_SETUP_STATE = "gallevo_setup_state";
    private static final String KEY_CONFIGURATION = "gallevo_configuration";
    private static final String KEY_SESSION_ID = "gallevo_session_id";
    public static final String KEY_APP_INTENT_SERVICE = "gallevo_app_intent_service";

    private static SettingsStore instance;

    private final Context context;
    private final SharedPreferences preferences;

    /**
     * True while GallevoService runs in the foreground. It lives only as long as the process.
     */
    public boolean isForegroundService;

    /**
     * Cached class name of the app's GallevoIntentService, or null before it is read.
     */
    public String appIntentService;

    private SettingsStore(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * One store per application context.
     */
    public static synchronized SettingsStore getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (instance == null || instance.context != applicationContext) {
            instance = new SettingsStore(applicationContext);
        }
        return instance;
    }

    public int getSetupState() {
        return preferences.getInt(KEY_SETUP_STATE, SETUP_STATE_NONE);
    }

    public void setSetupState(int setupState) {
        preferences.edit().putInt(KEY_SETUP_STATE, setupState).commit();
    }

    /**
     * The saved configuration, or null when none is saved or it cannot be read.
     */
    public GallevoConfiguration getConfiguration() {
        String json = preferences.getString(KEY_CONFIGURATION, null);
        if (json == null) {
            return null;
        }
        try {
            return new GallevoConfiguration(new JSONObject(json));
        } catch (JSONException | IllegalArgumentException e) {
            Logger.error("Saved Gallevo configuration cannot be read: " + e.getMessage());
            return null;
        }
    }

    public void setConfiguration(GallevoConfiguration configuration) {
        JSONObject json = configuration == null ? null : configuration.toJson();
        put(KEY_CONFIGURATION, json == null ? null : json.toString());
    }

    public String getSessionId() {
        return get(KEY_SESSION_ID);
    }

    public void setSessionId(String sessionId) {
        put(KEY_SESSION_ID, sessionId);
    }

    public String get(String key) {
        return preferences.getString(key, null);
    }

    /**
     * Saves the value under the key; null removes the key.
     */
    public void put(String key, String value) {
        if (value == null) {
            preferences.edit().remove(key).commit();
        } else {
            preferences.edit().putString(key, value).commit();
        }
    }

    /**
     * Removes every saved setting.
     */
    public void clear() {
        preferences.edit().clear().commit();
        isForegroundService = false;
        appIntentService = null;
    }
}
