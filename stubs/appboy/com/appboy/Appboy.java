// Stand-in for com.appboy.Appboy: keeps the current user, the push tokens and the custom-event counts on the device; nothing is sent to a marketing server.
package com.appboy;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.appboy.models.outgoing.AppboyProperties;

import java.util.UUID;

public class Appboy {

    private static final String TAG = "Appboy";
    private static final String PREFS = "appboy_stand_in";

    private static volatile Appboy instance;

    private final Context context;
    private final SharedPreferences prefs;
    private AppboyUser currentUser;

    private Appboy(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static Appboy getInstance(Context context) {
        if (instance == null) {
            synchronized (Appboy.class) {
                if (instance == null) {
                    Context app = context.getApplicationContext();
                    instance = new Appboy(app != null ? app : context);
                }
            }
        }
        return instance;
    }

    /** getInstance. */
    public static Appboy a(Context context) {
        return getInstance(context);
    }

    /** Switches the current user; a null id keeps the current one. */
    public synchronized void changeUser(String userId) {
        if (userId == null || userId.length() == 0) {
            return;
        }
        prefs.edit().putString("user_id", userId).apply();
        currentUser = new AppboyUser(context, userId);
    }

    public synchronized AppboyUser getCurrentUser() {
        if (currentUser == null) {
            currentUser = new AppboyUser(context, prefs.getString("user_id", null));
        }
        return currentUser;
    }

    /** Registers a GCM registration id for pushes. */
    public void registerAppboyGcmMessages(String registrationId) {
        prefs.edit().putString("gcm_registration_id", registrationId).apply();
        Log.d(TAG, "registered GCM id");
    }

    /** registerAppboyGcmMessages. */
    public void d(String registrationId) {
        registerAppboyGcmMessages(registrationId);
    }

    /** Registers an FCM token for pushes. */
    public void registerAppboyPushMessages(String token) {
        prefs.edit().putString("push_token", token).apply();
        Log.d(TAG, "registered push token");
    }

    /** registerAppboyPushMessages. */
    public void e(String token) {
        registerAppboyPushMessages(token);
    }

    /** Logs a custom event for the current user: counted on the device, sent nowhere. */
    public void logCustomEvent(String eventName) {
        logCustomEvent(eventName, null);
    }

    /** Logs a custom event with its properties; a blank name is refused, as the SDK did. */
    public synchronized void logCustomEvent(String eventName, AppboyProperties properties) {
        if (eventName == null || eventName.trim().length() == 0) {
            return;
        }
        String key = "event_count." + eventName;
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
        Log.d(TAG, "event " + eventName + (properties != null ? " " + properties : ""));
    }

    /** Asks for pending data to be flushed; there is no server to flush to. */
    public void requestImmediateDataFlush() {
        Log.d(TAG, "data flush requested");
    }

    /** requestImmediateDataFlush. */
    public void f() {
        requestImmediateDataFlush();
    }

    /** getInstallTrackingId. */
    public String h() {
        return getInstallTrackingId();
    }

    /** The id of this installation, made once and kept. */
    public synchronized String getInstallTrackingId() {
        String id = prefs.getString("install_tracking_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("install_tracking_id", id).apply();
        }
        return id;
    }
}
