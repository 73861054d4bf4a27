// Stand-in for the Swrve SDK instance (com.swrve.sdk): keeps the events and user properties it is given, in memory; no campaign server is contacted.
package com.swrve.sdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class SwrveInstance implements c_2 {

    private static final String TAG = "Swrve";

    final Context context;
    final int appId;
    final String apiKey;
    final com.swrve.sdk.b.a_2 config;
    private final List<String> events = new ArrayList<>();
    private final Map<String, String> userProperties = new HashMap<>();

    SwrveInstance(Context context, int appId, String apiKey, com.swrve.sdk.b.a_2 config) {
        this.context = context;
        this.appId = appId;
        this.apiKey = apiKey;
        this.config = config;
    }

    @Override
    public synchronized void a(String eventName) {
        events.add(eventName);
        Log.d(TAG, "event " + eventName);
    }

    @Override
    public synchronized void a(Map<String, String> attributes) {
        userProperties.putAll(attributes);
        Log.d(TAG, "userUpdate " + attributes);
    }
}
