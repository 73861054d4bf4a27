/*
 * Handles two broadcasts whose action names are built from the app's own package. A push-received
 * broadcast is only logged. A notification-opened broadcast routes the user into the app, unless
 * the intent is flagged as a custom action. routeToApp takes the intent's "extra" bundle, adds
 * "cid" and a "source" of "Appboy", and then either starts the launch activity alone or stacks a
 * deep-link VIEW intent on top of it, depending on h.c(uri).
 */
package com.miritec.android.appboy;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;

import com.appboy.f.h;
import com.miritec.android.utils.Logger;

/**
 * Handles Appboy push received and notification opened broadcasts.
 */
public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {

        String packageName = context.getPackageName();
        // Prefixing with the package name means only this app's actions match; a package named a.b
        // expects a.b.intent.APPBOY_PUSH_RECEIVED.
        String pushReceivedAction = packageName + ".intent.APPBOY_PUSH_RECEIVED";
        String notificationOpenedAction = packageName + ".intent.APPBOY_NOTIFICATION_OPENED";
        // equals is called on the built strings, so a null action matches neither branch and
        // reaches the unsupported-action log.
        final String action = intent.getAction();

        Logger.debug("AppboyPushReceiver", String.format("Received intent with action %s", action));
        if (pushReceivedAction.equals(action)) {
            Logger.debug("AppboyPushReceiver", "Received push notification. Deeplink uri: " + intent.getStringExtra("uri"));

        } else if (notificationOpenedAction.equals(action)) {
            Logger.debug("AppboyPushReceiver", "Notification opened. Deeplink uri: " + intent.getStringExtra("uri"));

            // A missing extra defaults to false, so such an intent is routed into the app.
            boolean isCustom = intent.getBooleanExtra("appboy_is_custom_action", false);

            Logger.debug("AppboyPushReceiver", "is it a custom deeplink action? " + isCustom);

            // Custom actions are only logged, and nothing is opened.
            if (isCustom) {
                Logger.debug("AppboyPushReceiver", "Clicked on a Life360 custom action! - Not implemented");
            } else {

                Logger.debug("AppboyPushReceiver", "Routing user with notification opened intent...");
                routeToApp(context, intent);
            }
        } else {
            Logger.debug("AppboyPushReceiver", "Unsupported action on Intent!");
        }

    }



    public static void routeToApp(final Context context, final Intent intent) {
        Bundle extras = intent.getBundleExtra("extra");
        if (extras == null) {
            // A fresh bundle keeps the following puts working when the intent carried no "extra"
            // bundle.
            extras = new Bundle();
        }
        extras.putString("cid", intent.getStringExtra("cid"));
        // This replaces any "source" key already present in the bundle.
        extras.putString("source", "Appboy");

        final Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // SINGLE_TOP together with CLEAR_TOP reuses an existing launch activity and drops the
        // activities above it. NEW_TASK is needed because the start comes from a receiver's
        // Context rather than an Activity.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (extras != null) {
            launchIntent.putExtras(extras);
        }

        String uri = intent.getStringExtra("uri");
        // When h.c(uri) returns true, only the launch intent is started and the method returns.
        if (h.c(uri)) {
            Logger.debug("AppboyPushReceiver", "Push notification had no deep link. Opening main activity.");
            context.startActivity(launchIntent);
            return;
        }

        Logger.debug("AppboyPushReceiver", String.format("Found a deep link %s.", uri));
        // setPackage limits the VIEW intent to resolving against this app's own activities.
        final Intent uriIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(context.getPackageName()).putExtras(extras);

        // Put the launch intent beneath the deep link intent in the back stack.
        final TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // The first intent added sits at the bottom of the stack, so pressing Back on the
        // deep-link screen returns to the launch activity.
        stackBuilder.addNextIntent(launchIntent);
        stackBuilder.addNextIntent(uriIntent);

        try {
            // Only ActivityNotFoundException is caught here; it is logged, and nothing opens.
            stackBuilder.startActivities(extras);
        } catch (final ActivityNotFoundException e) {
            Logger.debug("AppboyPushReceiver", String.format("Could not find appropriate activity to open for deep link %s.", uri));
        }
    }

}
