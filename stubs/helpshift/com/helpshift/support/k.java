// Stand-in for Helpshift's Support as the code names it (obfuscated com.helpshift.support.k): there is no support desk to open, so each request is logged with its options and nothing is shown.
package com.helpshift.support;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

public final class k {

    private static final String TAG = "HelpshiftSupport";
    private static final k INSTANCE = new k();

    /** Support.EnableContactUs. */
    public enum a_2 {
        a, b, c, d
    }

    private k() {
    }

    /** Support.getInstance(), the provider handed to Core.init. */
    public static k b() {
        return INSTANCE;
    }

    /** showConversation(activity, config map). */
    public static void a(Activity activity, Map<String, Object> config) {
        Log.d(TAG, "showConversation " + config);
    }

    /** showConversation(activity, ApiConfig). */
    public static void a(Activity activity, b_2 config) {
        Log.d(TAG, "showConversation " + config);
    }

    /** showFAQs(activity, config map). */
    public static void b(Activity activity, Map<String, Object> config) {
        Log.d(TAG, "showFAQs " + config);
    }

    /** showFAQs(activity, ApiConfig). */
    public static void b(Activity activity, b_2 config) {
        Log.d(TAG, "showFAQs " + config);
    }
}
