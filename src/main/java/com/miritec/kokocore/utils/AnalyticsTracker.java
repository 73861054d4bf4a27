/*
 * Sends analytics events and user properties. Both logEvent overloads pass the event and the
 * stored Context to the shared MetricsApi. setUserFlag sets one boolean user property through the
 * Amplitude client's identify call.
 */
package com.miritec.kokocore.utils;

import android.content.Context;

import com.amplitude.api.AmplitudeClient;
import com.amplitude.api.Identify;
import com.miritec.android.shared.utils.MetricsApi;

import org.json.JSONObject;

public class AnalyticsTracker {

    private final Context context;

    private final AmplitudeClient client;

    public AnalyticsTracker(Context context, AmplitudeClient client) {
        this.context = context;
        this.client = client;
    }

    /**
     * The varargs are passed through unchanged; callers in this package pass alternating name and
     * value entries.
     */
    public void logEvent(String event, Object... properties) {
        MetricsApi.trackEvent(context, event, properties);
    }

    public void logEvent(String event, JSONObject properties) {
        MetricsApi.sendEvent(context, event, properties);
    }

    public void setUserFlag(String name, boolean value) {
        Identify identifyObject = new Identify().set(name, value);
        client.identify(identifyObject);
    }
}
