// Stand-in for Helpshift's Support (com.helpshift.support.Support): there is no support desk to open, so each request is logged with its options and nothing is shown. Letter-named methods are the ones the code calls.
package com.helpshift.support;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

public class Support {

    private static final String TAG = "HelpshiftSupport";
    private static final Support INSTANCE = new Support();

    /** When the contact-us option is offered; a, b, c, d are the names the code uses. */
    public static final class EnableContactUs {

        public static final EnableContactUs ALWAYS = new EnableContactUs("ALWAYS");
        public static final EnableContactUs NEVER = new EnableContactUs("NEVER");
        public static final EnableContactUs AFTER_VIEWING_FAQS = new EnableContactUs("AFTER_VIEWING_FAQS");
        public static final EnableContactUs AFTER_MARKING_ANSWER_UNHELPFUL =
                new EnableContactUs("AFTER_MARKING_ANSWER_UNHELPFUL");

        public static final EnableContactUs a = ALWAYS;
        public static final EnableContactUs b = NEVER;
        public static final EnableContactUs c = AFTER_VIEWING_FAQS;
        public static final EnableContactUs d = AFTER_MARKING_ANSWER_UNHELPFUL;

        private final String name;

        private EnableContactUs(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    protected Support() {
    }

    public static Support getInstance() {
        return INSTANCE;
    }

    /** getInstance. */
    public static Support b() {
        return INSTANCE;
    }

    public static void showConversation(Activity activity, Map<String, Object> config) {
        Log.d(TAG, "showConversation " + config);
    }

    public static void showConversation(Activity activity, ApiConfig config) {
        Log.d(TAG, "showConversation " + config);
    }

    public static void showFAQs(Activity activity, Map<String, Object> config) {
        Log.d(TAG, "showFAQs " + config);
    }

    public static void showFAQs(Activity activity, ApiConfig config) {
        Log.d(TAG, "showFAQs " + config);
    }

    /** showConversation. */
    public static void a(Activity activity, Map<String, Object> config) {
        showConversation(activity, config);
    }

    /** showConversation. */
    public static void a(Activity activity, ApiConfig config) {
        showConversation(activity, config);
    }

    /** showFAQs. */
    public static void b(Activity activity, Map<String, Object> config) {
        showFAQs(activity, config);
    }

    /** showFAQs. */
    public static void b(Activity activity, ApiConfig config) {
        showFAQs(activity, config);
    }
}
