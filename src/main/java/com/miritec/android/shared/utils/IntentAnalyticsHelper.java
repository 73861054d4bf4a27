package com.miritec.android.shared.utils;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Puts the metric that opening an intent should log, and the circle it is for, into the intent.
 * The metric extras are ActivityUtils.putMetricEventExtra's, which PushNotificationFactory.trackPushOpen
 * reads back.
 */
public class IntentAnalyticsHelper {

    public static final String EXTRA_CIRCLE_ID = ".CustomIntent.EXTRA_CIRCLE_ID";

    public static Intent addMetricExtras(Intent intent, String event, String argsJson) {
        return ActivityUtils.putMetricEventExtra(intent, event, argsJson);
    }

    /**
     * The args are key/value pairs; an odd trailing key is dropped.
     */
    public static Intent addAnalyticsParams(Intent intent, String event, Object... args) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i + 1 < args.length; i += 2) {
                json.put(String.valueOf(args[i]), args[i + 1]);
            }
        } catch (JSONException e) {
            L360Log.logError("IntentAnalyticsHelper", "Unable to build metric args", e);
        }
        return addMetricExtras(intent, event, json.toString());
    }

    public static Intent putCircleId(Intent intent, String circleId) {
        return intent.putExtra(EXTRA_CIRCLE_ID, circleId);
    }

    public static Intent withCircleId(Intent intent, String circleId) {
        return putCircleId(intent, circleId);
    }
}
