// Stand-in for the older Helpshift entry point as the code names it (obfuscated com.helpshift.dq): install and showConversation, with no support desk behind them.
package com.helpshift;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import java.util.Map;

public final class dq {

    private static final String TAG = "Helpshift";

    private dq() {
    }

    /** install(application, apiKey, domain, appId). */
    public static void a(Application application, String apiKey, String domain, String appId) {
        Log.d(TAG, "install " + domain + " " + appId);
    }

    /** showConversation(activity, config). */
    public static void a(Activity activity, Map<String, Object> config) {
        Log.d(TAG, "showConversation " + config);
    }
}
