// Stand-in for the Swrve SDK instance (com.swrve.sdk): logs the events and user properties it is given; no campaign server is contacted.
package com.swrve.sdk;

import android.util.Log;

import java.util.Map;

final class SwrveInstance implements c_2 {

    private static final String TAG = "Swrve";

    @Override
    public void a(String eventName) {
        Log.d(TAG, "event " + eventName);
    }

    @Override
    public void a(Map<String, String> attributes) {
        Log.d(TAG, "userUpdate " + attributes);
    }
}
