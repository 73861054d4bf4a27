/*
 * Turns app lifecycle and system broadcasts into upkeep work. Coming to the foreground refreshes
 * the signed-in user and syncs settings, and going to the background resets per-session state. A
 * package replacement clears the cached circles, and a locale change queues a locale update. The
 * static senders broadcast the app's own foreground and background actions, and onReceive
 * dispatches on the action's suffix.
 */
package com.miritec.android.shared.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.core.services.UserService;
import com.miritec.android.location.LocationServicesDialogFragment;
import com.miritec.android.map.MainMapFragment;
import com.miritec.android.shared.SharedIntents;

public class AppStatusReceiver extends BroadcastReceiver {
    public static void sendAppForegroundBroadcast(Context context) {
        // This suffix must match the endsWith check in onReceive; changing one string means
        // changing the other.
        Intent intent = SharedIntents.getAppIntent(context, ".Life360BaseApplication.ACTION_APP_TO_FOREGROUND");
        context.sendBroadcast(intent);
    }

    public static void sendAppBackgroundBroadcast(Context context) {
        Intent intent = SharedIntents.getAppIntent(context, ".Life360BaseApplication.ACTION_APP_TO_BACKGROUND");
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A null action is ignored before any suffix check can call methods on it.
        if (action == null) return;

        // Matching by suffix accepts the package-qualified form built by
        // SharedIntents.getAppIntent; system actions are matched the same way, and any other
        // action is ignored.
        if (action.endsWith(".Life360BaseApplication.ACTION_APP_TO_FOREGROUND")) {
            handleAppForeground(context);

        } else if (action.endsWith(".Life360BaseApplication.ACTION_APP_TO_BACKGROUND")) {
            handleAppBackground(context);

        } else if (action.endsWith(Intent.ACTION_PACKAGE_REPLACED)) {
            handlePackageReplaced(context);

        } else if (action.endsWith(Intent.ACTION_LOCALE_CHANGED)) {
            handleLocaleChanged(context);
        }
    }

    private void handleLocaleChanged(Context context) {
        UserService.enqueueUpdateLocale(context);
    }

    private void handleAppForeground(Context context) {
        // Signed-out users get neither the refresh nor the settings sync.
        if (User.isAuthenticated(context)) {
            // initialize returns the user id passed to the metrics job, so it has to run before
            // enqueueMetricsUser.
            String userId = UserManager.getInstance(context).initialize();
            UserService.enqueueMetricsUser(context, userId);
            UserManager.getInstance(context).refresh();

            // sync timezone, date format, language, etc
            UserSettingsSyncer.syncSettings(context);
        }
    }

    private void handleAppBackground(Context context) {
        // Resets static state so the next session starts with circleSwitched false and the
        // location services dialog's shown state cleared.
        MainMapFragment.circleSwitched = false;
        UserManager.getInstance(context).onAppBackground();
        LocationServicesDialogFragment.resetShown();
    }

    private void handlePackageReplaced(Context context) {
        CirclesManager.getInstance(context).clear();
    }
}
