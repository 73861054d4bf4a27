/*
 * Gates user-identity calls on the build environment. identifyUser passes the id on to
 * setUserIdentity only when AppConfig reports the ALPHA environment, and each setter first checks
 * that environment.
 */
package com.miritec.android.shared;

import android.app.Application;
import android.content.Context;

public final class UserIdentityHelper {

    /**
     * Resolves the application context before the check, so the environment is read from the
     * app-wide context.
     */
    public static void identifyUser(Application application, String userId) {
        final Context context = application.getApplicationContext();
        if (isAlphaBuild(context)) {
            setUserIdentity(application, userId);
        }
    }

    public static void setUserIdentity(Context context, String userIdName) {
        isAlphaBuild(context);
    }

    public static void setUserProperty(Context context, String p) {
        isAlphaBuild(context);
    }

    public static void setUserEmail(Context context, String email) {
        isAlphaBuild(context);
    }

    public static void setUserPhone(Context context, String phone) {
        isAlphaBuild(context);
    }

    private static boolean isAlphaBuild(Context context) {
        return AppConfig.getEnvironment(context) == AppConfig.AppEnvironment.ALPHA;
    }

}
