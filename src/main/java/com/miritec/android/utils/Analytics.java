package com.miritec.android.utils;

import android.app.Activity;
import android.content.Context;

import com.miritec.android.shared.utils.MetricsApi;

/**
 * Context-free event tracking for the older screens: the application context is taken from the
 * first session start, and events are handed on to MetricsApi with their key/value arguments.
 * Events tracked before any session has started are dropped.
 */
public final class Analytics {

    private static Context appContext;
    private static int openSessions;

    private Analytics() {
    }

    public static synchronized void startSession(Context context) {
        if (context != null && appContext == null) {
            appContext = ContextUtils.getApplicationContext(context);
        }
        openSessions++;
    }

    public static void startSession(Context context, Activity activity) {
        startSession(context != null ? context : activity);
    }

    public static synchronized void endSession(Context context) {
        if (openSessions > 0) {
            openSessions--;
        }
    }

    public static void trackEvent(String event, Object... args) {
        Context context;
        synchronized (Analytics.class) {
            context = appContext;
        }
        if (context != null && event != null) {
            MetricsApi.trackEvent(context, event, args);
        }
    }

    public static void track(String event, Object... args) {
        trackEvent(event, args);
    }

    public static void logEvent(String event, Object... args) {
        trackEvent(event, args);
    }

    public static void trackNotificationType(Object type) {
        trackEvent("notification-open", "type", String.valueOf(type));
    }
}
