// Stand-in for Helpshift's Core (com.helpshift.Core): checks the install credentials; there is no support server, so nothing is sent. Letter-named methods are the ones the code calls.
package com.helpshift;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.helpshift.exceptions.InstallException;
import com.helpshift.support.Support;

import java.util.Map;

public class Core {

    private static final String TAG = "Helpshift";

    private static Support provider;

    protected Core() {
    }

    public static void init(Support apiProvider) {
        provider = apiProvider;
    }

    /** init. */
    public static void a(Support apiProvider) {
        init(apiProvider);
    }

    public static void install(Application application, String key, String domainName, String id, InstallConfig config)
            throws InstallException {
        if (provider == null) {
            throw new InstallException("Helpshift is not initialised with a provider");
        }
        if (isBlank(key) || isBlank(domainName) || isBlank(id)) {
            throw new InstallException("apiKey, domain and appId must not be empty");
        }
    }

    /** install. */
    public static void a(Application application, String key, String domainName, String id, InstallConfig config)
            throws InstallException {
        install(application, key, domainName, id, config);
    }

    /** There is no support server to register the token with. */
    public static void registerDeviceToken(Context context, String token) {
        Log.d(TAG, "push token registered");
    }

    /** registerDeviceToken. */
    public static void a(Context context, String token) {
        registerDeviceToken(context, token);
    }

    /** A support push; there is no support inbox to show it in. */
    public static void handlePush(Context context, Map<String, String> data) {
        Log.d(TAG, "support push received " + data);
    }

    /** handlePush. */
    public static void a(Context context, Map<String, String> data) {
        handlePush(context, data);
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }
}
