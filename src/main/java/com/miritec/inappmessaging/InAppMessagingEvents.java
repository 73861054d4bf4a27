package com.miritec.inappmessaging;

import android.content.Context;

import com.appboy.Appboy;
import com.appboy.models.outgoing.AppboyProperties;

/**
 * Logs custom events with Appboy. Appboy starts the in-app message campaigns that an event
 * triggers for the current user.
 */
public final class InAppMessagingEvents {

    private InAppMessagingEvents() {
    }

    public static void logEvent(Context context, String eventName) {
        Appboy.getInstance(context).logCustomEvent(eventName);
    }

    /**
     * keys[i] is sent with values[i]; both arrays are read up to the length of keys.
     */
    public static void logEventWithAttributes(Context context, String eventName, String[] keys, String[] values) {
        AppboyProperties properties = new AppboyProperties();
        for (int i = 0; i < keys.length; i++) {
            properties.addProperty(keys[i], values[i]);
        }
        Appboy.getInstance(context).logCustomEvent(eventName, properties);
    }
}
