// Stand-in for Helpshift's Core as the code names it (obfuscated com.helpshift.a): keeps the install credentials and the push token; there is no support server, so nothing is sent.
package com.helpshift;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.helpshift.exceptions.InstallException;
import com.helpshift.support.k;

import java.util.Map;

public final class a_2 {

    private static final String TAG = "Helpshift";

    private static k provider;
    private static String apiKey;
    private static String domain;
    private static String appId;
    private static String pushToken;

    private a_2() {
    }

    /** Core.init(provider). */
    public static void a(k apiProvider) {
        provider = apiProvider;
    }

    /** Core.install(application, apiKey, domain, appId, config). */
    public static void a(Application application, String key, String domainName, String id, e_2 config)
            throws InstallException {
        if (provider == null) {
            throw new InstallException("Helpshift is not initialised with a provider");
        }
        if (isBlank(key) || isBlank(domainName) || isBlank(id)) {
            throw new InstallException("apiKey, domain and appId must not be empty");
        }
        apiKey = key;
        domain = domainName;
        appId = id;
    }

    /** Core.registerDeviceToken(context, token). */
    public static void a(Context context, String token) {
        pushToken = token;
    }

    /** Core.handlePush(context, data): a support push, shown nowhere since there is no support inbox. */
    public static void a(Context context, Map<String, String> data) {
        Log.d(TAG, "support push received " + data);
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }
}
