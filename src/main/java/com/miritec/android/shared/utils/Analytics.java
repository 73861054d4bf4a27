/*
 * Forwards the screens' analytics calls to Metrics and keeps no state of its own. The event
 * methods all pass the event name and its argument pairs through unchanged. The session methods
 * hand Metrics a context together with an activity, or with null.
 */
package com.miritec.android.shared.utils;

import android.app.Activity;
import android.content.Context;

/**
 * Analytics calls of the screens: events go to Metrics, with the same key/value argument pairs.
 */
public class Analytics {

    /**
     * Clears the user id in Metrics; the context argument is not used.
     */
    public static void init(Context context) {
        Metrics.setUserId(null);
    }

    /**
     * track, trackEvent, logEvent and sendEvent are interchangeable; each makes the same
     * Metrics.logEvent call.
     */
    public static void track(String event, Object... args) {
        Metrics.logEvent(event, args);
    }

    public static void trackEvent(String event, Object... args) {
        Metrics.logEvent(event, args);
    }

    public static void logEvent(String event, Object... args) {
        Metrics.logEvent(event, args);
    }

    public static void sendEvent(String event, Object... args) {
        Metrics.logEvent(event, args);
    }

    public static void trackNotificationType(Object notificationType) {
        // String.valueOf turns a null type into the text "null" rather than failing.
        Metrics.logEvent("notification-center-tap", "type", String.valueOf(notificationType));
    }

    public static void setUserId(String userId) {
        Metrics.setUserId(userId);
    }

    public static void startSession(Context context) {
        // The context stands in as the activity only when it is one; an application or service
        // context passes null.
        startSession(context, (context instanceof Activity) ? (Activity) context : null);
    }

    public static void startSession(Context context, Activity activity) {
        Metrics.startSession(context, activity);
    }

    public static void endSession(Context context) {
        Metrics.startSession(context, null);
    }

    /**
     * stopSession and onActivityStop both end up in endSession.
     */
    public static void stopSession(Context context) {
        endSession(context);
    }

    public static void onActivityStop(Context context) {
        endSession(context);
    }

    /**
     * Where a sent message came from.
     */
    public enum MessageType {
        TEXT,
        PHOTO_CAPTURE,
        PHOTO_GALLERY
    }
}
