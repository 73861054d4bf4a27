/*
 * Packs analytics events into Intents for the app's own metrics actions and delivers them by
 * broadcast on Android N and later, or by starting a service on older versions. trackEvent turns
 * alternating key/value varargs into JSON and hands them to sendEvent. The permission helpers turn
 * runtime-permission requests and results into trackEvent calls. A static flag, on by default,
 * stops each sender early with an error log.
 */
package com.miritec.android.shared.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.miritec.android.shared.SharedIntents;

public class MetricsApi {
    /**
     * Checked by every sender before any intent is built.
     */
    private static boolean enabled = true;

    public static void trackEvent(Context context, String event, Object... args) {
        if (!enabled) {
            L360Log.logError("MetricsApi", "Metrics have been disabled");
            return;
        }
        JSONObject newArgs = new JSONObject();
        try {
            int len = args.length & ~1; // toss remainder if args.length is odd
            // Arguments are read in pairs, e.g. ("type","camera","selection","allow") gives
            // {"type":"camera","selection":"allow"}. A key that is not a String throws an uncaught
            // ClassCastException, while a JSONException from put drops the whole event and logs an
            // error.
            for (int i=0; i<len; i+=2)
                newArgs.put((String) args[i], args[i+1]);
            sendEvent(context, event, newArgs);
        } catch (JSONException e) { L360Log.logError("MetricsApi", "event: error building args"); }
    }

    /**
     * A null context sends nothing. A null args leaves out EXTRA_ARGS, but the event name and the
     * current wall-clock timestamp are always attached.
     */
    public static void sendEvent(Context context, String event, JSONObject args) {
        if (context != null) {
            if (!enabled) {
                L360Log.logError("MetricsApi", "Metrics have been disabled");
                return;
            }
            String newArgs = (args == null) ? null : args.toString();
            Intent intent = SharedIntents.getAppIntent(context, ".MetricsApi.ACTION_METRIC_EVENT")
                .putExtra("EXTRA_NAME", event)
                .putExtra("EXTRA_TIMESTAMP", System.currentTimeMillis());
            if (newArgs != null)
                intent.putExtra("EXTRA_ARGS", newArgs);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                context.sendBroadcast(intent);
            else
                context.startService(intent);
        }
    }

    /**
     * Follows the same delivery rules as sendEvent, but attaches the string array as-is, with no
     * timestamp and no JSON conversion.
     */
    public static void trackAnswersEvent(Context context, String event, String ... args) {
        if (context != null) {
            if (!enabled) {
                L360Log.logError("MetricsApi", "Metrics have been disabled");
                return;
            }
            Intent intent = SharedIntents.getAppIntent(context, ".MetricsApi.ACTION_ANSWERS_EVENT")
                    .putExtra("EXTRA_NAME", event);
            if (args != null) {
                intent.putExtra("EXTRA_ARGS", args);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                context.sendBroadcast(intent);
            } else {
                context.startService(intent);
            }
        }
    }

    /**
     * Coarse and fine location both record type "location", so a request for both sends two
     * identical events. Permissions outside the three handled kinds send nothing.
     */
    public static void trackPermissionsRequested(Context context, List<String> permissions) {
        for (String permission : permissions) {
            String logMessage = "metrics permission :" + permission;
            switch (permission) {
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                case Manifest.permission.ACCESS_FINE_LOCATION:
                    trackEvent(context, "permission-dialog-shown", "type", "location");
                    break;
                case Manifest.permission.READ_PHONE_STATE:
                    trackEvent(context, "permission-dialog-shown", "type", "phone");
                    break;
                case Manifest.permission.CAMERA:
                    trackEvent(context, "permission-dialog-shown", "type", "camera");
                    break;
                default:
                    String skipMessage = "not tracking" + permission;
            }
        }
    }

    /**
     * permissions and grantResults are read at the same index, so grantResults must be at least as
     * long as the list. A result of 0 is PackageManager.PERMISSION_GRANTED and records "allow";
     * any other value records "deny".
     */
    public static void trackPermissionSelections(Context context, List<String> permissions, int[] grantResults) {
        for (int i = 0; i < permissions.size(); ++i) {
            String permission = permissions.get(i);
            int result = grantResults[i];
            String logMessage = "metrics permission after selection:" + permissions.get(i) + "  result :" + grantResults[i];
            switch (permission) {
                // Map the grant result to allow/deny.
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                case Manifest.permission.ACCESS_FINE_LOCATION:
                    if (result == 0) {
                        trackEvent(context, "permission-dialog-selection", "type", "location", "selection", "allow");
                    } else {
                        trackEvent(context, "permission-dialog-selection", "type", "location", "selection", "deny");
                    }
                    break;
                case Manifest.permission.READ_PHONE_STATE:
                    if (result == 0) {
                        trackEvent(context, "permission-dialog-selection", "type", "phone", "selection", "allow");
                    } else {
                        trackEvent(context, "permission-dialog-selection", "type", "phone", "selection", "deny");
                    }
                    break;
                case Manifest.permission.CAMERA:
                    if (result == 0) {
                        trackEvent(context, "permission-dialog-selection", "type", "camera", "selection", "allow");
                    } else {
                        trackEvent(context, "permission-dialog-selection", "type", "camera", "selection", "deny");
                    }
                    break;
                default:
                    String skipMessage = "not tracking" + permission;
            }
        }
    }

    /**
     * A callback with the same parameters as trackEvent, so an implementation takes the same
     * alternating key/value arguments.
     */
    interface EventSink {
        public void event(Context context, String event, Object... args);
    }
}
