// Stand-in for Swrve's SDK holder as the code names it (obfuscated com.swrve.sdk.al): a() gives the holder; it creates the instance and keeps the push listener.
package com.swrve.sdk;

import android.content.Context;

public final class al {

    private static final al INSTANCE = new al();

    private volatile SwrveInstance instance;
    private volatile com.swrve.sdk.gcm.c_2 pushListener;

    private al() {
    }

    public static al a() {
        return INSTANCE;
    }

    /** The push listener set so far (getPushNotificationListener), or null. */
    public com.swrve.sdk.gcm.c_2 d() {
        return pushListener;
    }

    /** setPushNotificationListener. */
    public void a(com.swrve.sdk.gcm.c_2 listener) {
        this.pushListener = listener;
    }

    /** createInstance(context, appId, apiKey, config): the first call makes the instance, later calls keep it. */
    public synchronized c_2 a(Context context, int appId, String apiKey, com.swrve.sdk.b.a_2 config) {
        if (instance == null) {
            instance = new SwrveInstance();
        }
        return instance;
    }

    c_2 getInstance() {
        return instance;
    }
}
