/*
 * Turns the app's foreground and background broadcasts and package-replaced events into calls on
 * the user, circle, map and service singletons. The two static senders build each action from the
 * package name plus a fixed suffix. onReceive matches only that suffix with endsWith, so the
 * senders and the matcher must keep the same suffix text. Foreground work runs only for an
 * authenticated user, while background work runs every time.
 */
package com.miritec.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miritec.android.data.CircleStore;
import com.miritec.android.data.UserManager;
import com.miritec.android.models.gson.User;
import com.miritec.android.services.IOTIntentService;
import com.miritec.android.services.UserService;
import com.miritec.android.shared.receivers.UserSettingsSyncer;
import com.miritec.android.ui.MainMapActivity;
import com.miritec.android.ui.map.MapSessionHelper;

public class AppStatusReceiver extends BroadcastReceiver {
    /**
     * The package-name prefix scopes the action to this app; onReceive ignores the prefix and
     * compares only the suffix.
     */
    public static void sendAppForegroundBroadcast(Context context) {
        context.sendBroadcast(new Intent(context.getPackageName() + ".Life360BaseApplication.ACTION_APP_TO_FOREGROUND"));
    }

    public static void sendAppBackgroundBroadcast(Context context) {
        context.sendBroadcast(new Intent(context.getPackageName() + ".Life360BaseApplication.ACTION_APP_TO_BACKGROUND"));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action is ignored, and an action matching none of the three suffixes is dropped
        // without any work.
        String action = intent.getAction();
        if (action != null) {
            if (action.endsWith(
                    ".Life360BaseApplication.ACTION_APP_TO_FOREGROUND")) {
                handleAppForeground(context);
            } else if (action.endsWith(
                    ".Life360BaseApplication.ACTION_APP_TO_BACKGROUND")) {
                handleAppBackground(context);
            } else if (action.endsWith(Intent.ACTION_PACKAGE_REPLACED)) {
                handlePackageReplaced(context);
            }
        }
    }

    private void handleAppForeground(final Context context) {
        if (User.isAuthenticated(context)) {
            // Pending data is handed to the upload service first, then the manager's foreground
            // hook runs, then a refresh starts, in that order.
            UserService.startSendPendingData(context, UserManager.getInstance(context).getPendingData());
            UserManager.getInstance(context).onForeground();
            UserService.startRefresh(context);

            UserSettingsSyncer.syncSettings(context);
        }
    }

    private void handleAppBackground(Context context) {
        // The map screen's visibility flag is cleared as soon as the app leaves the foreground,
        // before any other background work.
        MainMapActivity.isVisible = false;

        final UserManager userManager = UserManager.getInstance(context);
        userManager.onBackground();

        MapSessionHelper.reset();

        // Forwards the same background action, rebuilt with this package name, to the intent
        // service so it can react as well.
        context.startService(new Intent(context, IOTIntentService.class)
        .setAction(context.getPackageName() + ".Life360BaseApplication.ACTION_APP_TO_BACKGROUND"));
    }

    /**
     * Only the circle store reacts to a package replacement here.
     */
    private void handlePackageReplaced(Context context) {
        final CircleStore circleStore = CircleStore.getInstance(context);
        circleStore.onPackageReplaced();
    }

}
