/*
 * Sends and recognizes app-wide broadcasts for the AUTHENTICATED, INITIALIZED and UNAUTHENTICATED
 * events, whose action strings are built from the app's package name. send delivers one intent
 * both system-wide and through LocalBroadcastManager. matches lets a receiver test an incoming
 * intent by its action alone. INVALID is rejected by both send and matches.
 */
package com.miritec.android.core360;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miritec.utils360.error_handling.Preconditions;

import java.util.Locale;

public enum Event {
    AUTHENTICATED,
    INITIALIZED,
    UNAUTHENTICATED,
    INVALID;

    public static void send(Context context, Event event) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(event);
        Preconditions.checkNotEqual(event, INVALID);

        // The guard repeats the precondition checks, so a null or INVALID argument sends nothing
        // even when those checks return.
        if ((context != null) && (event != null) && (event != INVALID)) {
            Intent intent = Event.createIntent(context, event);
            context.sendBroadcast(intent);
            // The same intent goes out both ways, so receivers registered either globally or
            // locally get it.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    public static boolean matches(Context context, Intent intent, Event event) {
        Preconditions.checkNotNull(intent);
        Preconditions.checkNotNull(event);
        Preconditions.checkNotEqual(event, INVALID);

        if ((intent != null) && (event != null) && (event != INVALID)) {
            // Only the action is compared and extras are ignored; a null action yields false.
            return TextUtils.equals(intent.getAction(), actionFor(context, event));
        }
        else {
            return false;
        }
    }

    public static Intent createIntent(Context context, Event event) {
        Intent intent = new Intent(actionFor(context, event));
        // The package restriction limits the global broadcast to receivers in this app.
        intent.setPackage(context.getPackageName());
        return intent;
    }

    private static String actionFor(Context context, Event event) {
        // Package "a.b" with AUTHENTICATED gives "a.b.EVENT_AUTHENTICATED"; Locale.US keeps the
        // text independent of the device locale.
        return String.format(Locale.US, "%s.EVENT_%s", context.getPackageName(), event.toString());
    }
}
