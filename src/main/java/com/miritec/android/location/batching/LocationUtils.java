/*
 * Gathers helpers for the location code: fix age and time arithmetic, accuracy-based distance
 * checks, activity-recognition filtering, a battery-level crossing broadcast, and the
 * notifications shown by a foreground location service. The static foregroundStartTime is the only
 * in-memory state; showLocationNotification sets it on the first v2 show, and
 * removeLocationNotification reads, logs and resets it. The LocationV2Prefs preference file keeps
 * the notification throttle time, the battery level at the last crossing and the hide flag for the
 * power-save notice across restarts. The foreground methods cast the context to Service, so they
 * must be given a service instance.
 */
package com.miritec.android.location.batching;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;
import com.miritec.android.location.R;
import com.miritec.android.map.models.MapLocation;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.SharedIntents;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.FileLoggerApi;
import com.miritec.android.shared.utils.MetricsApi;
import com.miritec.utils360.error_handling.Life360SilentException;

public class LocationUtils {

    /**
     * Holds elapsedRealtime from the first v2 show, or 0 while no foreground period is being
     * timed.
     */
    private static long foregroundStartTime;

    public static long getLocationAgeMs(Location location) {
        // The monotonic clock is preferred when the fix carries it, since wall-clock changes do
        // not affect it; e.g. a fix at 5,000,000,000 ns with now at 7,500,000,000 ns gives 2500
        // ms.
        if (location.getElapsedRealtimeNanos() > 0) {
            return (SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos()) / 1000000;
        } else {
            return System.currentTimeMillis() - location.getTime();
        }
    }

    public static long syncLocationTimeAndGetAge(Location location) {

        final long time = System.currentTimeMillis();
        final long age;

        if (location.getElapsedRealtimeNanos() > 0) {
            // Dividing by 1,000,000 turns the nanosecond difference into milliseconds.
            age = (SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos()) / 1000000;
            // Rewrites the fix's wall-clock time from the monotonic age so getTime() matches this
            // device's clock; the fix is changed in place, while the wall-clock branch leaves it
            // alone.
            location.setTime(time - age);
        } else {
            age = time - location.getTime();
        }

        return age;
    }

    public static boolean isFromFuture(Location location) {
        long ageMs = getLocationAgeMs(location);
        // A negative age means the timestamp is ahead of now; up to 10 seconds ahead is tolerated,
        // so -12000 ms counts as future and -8000 ms does not.
        return ageMs < -10000L;
    }

    public static long getLocationTimeDelta(Location newLocation, Location lastLocation) {
        // The monotonic clock is used only when both fixes carry it, since a difference taken
        // across the two clocks would be meaningless; the result is negative when newLocation is
        // the older one.
        if (newLocation.getElapsedRealtimeNanos() > 0
                && lastLocation.getElapsedRealtimeNanos() > 0) {
            return (newLocation.getElapsedRealtimeNanos() - lastLocation.getElapsedRealtimeNanos()) / 1000000;
        } else {
            return newLocation.getTime() - lastLocation.getTime();
        }
    }

    public static boolean isDriveActive(Context ctx) {
        // A flag never written reads as false.
        return SettingsProvider.getBoolean(ctx, "PrefDriveActive", false);
    }

    /**
     * Gets a string error message for a Geofencing API {@link GeofencingEvent} and returns
     * it.
     *
     * @param geofencingEvent A {@link GeofencingEvent} object.
     * @return A string containing the error message.
     */
    public static String getGeofenceErrorMessage(GeofencingEvent geofencingEvent) {

        // Any other code falls through to the generic message.
        switch (geofencingEvent.getErrorCode()) {

            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                return "Geofence not available";

            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                return "Too many geofences";

            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return "Too many pending intents";

            default:
                return "Found unknown error while retrieving Geofencing Event";
        }
    }

    public static boolean isOreoOrLater(Context context) {
        // True for API 26 and later.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1;
    }

    /**
     * Gets the class name of the app's launcher activity, falling back to a default
     */
    public static String getLauncherActivityName(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // With no launch intent, or one lacking a component, the fixed class name is returned.
        if (intent != null && intent.getComponent() != null) {
            return intent.getComponent().getClassName();
        }
        return "com.miritec.android.shared.base.LauncherActivity";
    }

    @SuppressLint("NewApi")
    public static void showLocationNotification(Context context, boolean v2) {
        FileLoggerApi.logMessage(context, "LocationUtilsV2", "Showing foreground service notification v2? " + v2);

        PendingIntent contentIntent = getLaunchPendingIntent(context);

        int titleRes;
        // The title depends on whether device location mode is on.
        if (AndroidUtils.isLocationModeEnabled(context))
            titleRes = R.string.updating_location;
        else
            titleRes = R.string.checking_for_updates;

        Notification not;

        // From API 26 the platform builder gets the channel id the system requires; older versions
        // use the compat builder at low priority, with a fixed title string and the status text as
        // content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder builder = new Notification.Builder(context, "Location updates")
                .setSmallIcon(R.drawable.status_bar_checkin)
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .setContentTitle(context.getString(titleRes))
                .setAutoCancel(true)
                .setColor(context.getResources().getColor(R.color.grape_primary));

            not = builder.build();
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentText(context.getText(titleRes))
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setSmallIcon(R.drawable.status_bar_checkin)
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .setContentTitle(context.getString(R.string.life360))
                .setAutoCancel(true)
                .setColor(context.getResources().getColor(R.color.grape_primary));

            not = builder.build();
        }

        // Only the first v2 show starts the timer, so repeated shows keep the earlier start and
        // the duration spans the whole foreground period.
        if (v2 && foregroundStartTime == 0) {
            foregroundStartTime = SystemClock.elapsedRealtime();
        }

        ((Service) context).startForeground(2000, not);
    }

    public static void showLocationNotificationThrottled(Context context, boolean v2) {
        SharedPreferences prefs = context.getSharedPreferences("LocationV2Prefs", Context.MODE_PRIVATE);
        long lastNotifTime = prefs.getLong("lastForegroundServiceNotifTime", 0L);
        // Shows at most once per 15 minutes (900000 ms) by wall clock; the time is saved only when
        // the notification is shown, and with none saved the default 0 makes the first call show.
        if (900000L <
                System.currentTimeMillis() - lastNotifTime) {
            showLocationNotification(context, v2);
            prefs.edit().putLong("lastForegroundServiceNotifTime", System.currentTimeMillis()).apply();
        }
    }

    public static void removeLocationNotification(Context context, boolean v2) {

        long duration = 0;
        // Logged only when a v2 show started the timer; the reset to 0 lets the next show begin a
        // new measurement.
        if (foregroundStartTime > 0) {
            duration = SystemClock.elapsedRealtime() - foregroundStartTime;
            foregroundStartTime = 0;
            MetricsApi.trackAnswersEvent(context, "fgSvcNotif", "duration", Long.toString(duration));
        }

        FileLoggerApi.logMessage(context, "LocationUtilsV2", "Removing foreground service notification v2? " + v2
                + (duration > 0 ? " duration " + duration : ""));
        ((Service) context).stopForeground(true);
    }

    public static String describeException(Context context, Throwable e) {
        if (e == null) {
            // A null throwable yields a fixed message and is not reported.
            return "null exception in LocationStore";
        }

        Life360SilentException.report(e);
        // Non-null throwables are always reported; without a message, toString() still gives the
        // class name, and that case is also sent as a metric event.
        if (e.getMessage() != null) {
            return e.getMessage();
        } else {
            MetricsApi.trackAnswersEvent(context, "location-null-message", "exception", e.toString());
            return e.toString();
        }
    }

    public static void checkBatteryTransition(Context context) {
        float curLevel = AndroidUtils.getBatteryPercentage(context);

        SharedPreferences prefs = context.getSharedPreferences("LocationV2Prefs", Context.MODE_PRIVATE);
        float batteryLevel = prefs.getFloat("batteryLevel", 0.0f);

        // A transition is a crossing of 20 percent in either direction; e.g. a stored 22 and a
        // current 19 send low battery as true. The level is saved only on a crossing, so it holds
        // the reading from the last one, and the default 0 makes a first reading of 20 or more a
        // transition.
        boolean transition = (batteryLevel >= 20.0f && curLevel < 20.0f)
                || (batteryLevel < 20.0f && curLevel >= 20.0f);
        if (transition) {
            FileLoggerApi.logMessage(context, "LocationUtilsV2", "Battery transition detected. last " + batteryLevel + " curLevel " + curLevel);
            prefs.edit().putFloat("batteryLevel", curLevel).apply();
            Intent intent = SharedIntents.getAppIntent(context, ".SharedIntents.ACTION_BATTERY_TRANSITION");
            intent.putExtra("EXTRA_IS_LOW_BATTERY", curLevel < 20.0f);
            context.sendBroadcast(intent);
        }
    }

    public static void showPermissionOffNotification(Context context) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.life360_launcher_icon);
        PendingIntent push = getLaunchPendingIntent(context);

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Targets this app's system details page, where permissions can be changed.
        intent.setData(Uri.parse("package:" + context.getPackageName()));

        // FLAG_CANCEL_CURRENT drops an earlier matching pending intent so the newest one is
        // delivered.
        PendingIntent changePending = PendingIntent.getActivity(context,
                0,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        String message = context.getString(R.string.location_permission_off_dialog_message);

        // Big-text style shows the full message when expanded, and auto-cancel removes the
        // notification once it is tapped.
        Notification n = new NotificationCompat.Builder(context, "Location updates")
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message))
                .setContentText(message)
                .setContentTitle(context.getString(R.string.location_permission_off_dialog_title))
                .setSmallIcon(R.drawable.status_bar_checkin)
                .setContentIntent(push)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setLargeIcon(bitmap)
                .setAutoCancel(true)
                .setColor(context.getResources().getColor(R.color.grape_primary))
                .addAction(R.drawable.img_icon_settings, context.getString(R.string.change), changePending)
                .build();

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1050 makes repeated calls replace one notification, which
        // cancelPermissionOffNotification removes by the same id.
        nm.notify(1050, n);
    }

    public static void cancelPermissionOffNotification(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(1050);
    }

    public static void showPowerSaveNotification(Context context) {

        SharedPreferences prefs = context.getSharedPreferences("LocationV2Prefs", Context.MODE_PRIVATE);
        // Once the hide flag is true, every call returns here and nothing is shown.
        if (prefs.getBoolean("hidePowerSaveModeNotif", false)) {
            FileLoggerApi.logMessage(context, "LocationUtilsV2", "Not showing power save notification as user want to hide it");
            return;
        }

        PendingIntent push = getLaunchPendingIntent(context);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.life360_launcher_icon);

        Intent intent = new Intent();
        // Battery saver settings open above API 21; older versions open the main settings screen.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction(Settings.ACTION_BATTERY_SAVER_SETTINGS);
        } else {
            intent.setAction(Settings.ACTION_SETTINGS);
        }

        PendingIntent changePending = PendingIntent.getActivity(context,
                0,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        // The hide action sends an app broadcast instead of opening a screen.
        PendingIntent hideIntent = PendingIntent.getBroadcast(context,
                0,
                SharedIntents.getAppIntent(context, ".SharedIntents.HIDE_BATTERY_SAVER_NOTIF"),
                PendingIntent.FLAG_CANCEL_CURRENT);

        String message = context.getString(R.string.power_save_mode_on_message);

        Notification n = new NotificationCompat.Builder(context, "Location updates")
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message))
                .setContentText(message)
                .setContentTitle(String.format(context.getString(R.string.power_save_mode_on_notif_title), context.getString(R.string.app_name)))
                .setSmallIcon(R.drawable.status_bar_checkin)
                .setContentIntent(push)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setLargeIcon(bitmap)
                .setAutoCancel(true)
                .setColor(context.getResources().getColor(R.color.grape_primary))
                .addAction(R.drawable.img_icon_settings, context.getString(R.string.change), changePending)
                .addAction(R.drawable.ic_hide_password, context.getString(R.string.hide), hideIntent)
                .build();

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1051 differs from the permission notice's 1050, so the two are shown and cancelled
        // independently.
        nm.notify(1051, n);
    }

    public static void cancelPowerSaveNotification(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(1051);
    }

    private static PendingIntent getLaunchPendingIntent(Context context) {
        Intent launchIntent = Intent.makeMainActivity(new ComponentName(context.getPackageName(), LocationUtils.getLauncherActivityName(context)));
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // With NEW_TASK, CLEAR_TASK clears any existing task, so a tap starts the launcher
        // activity afresh.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public static ActivityRecognitionResult extractActivityResult(Context context, Intent intent) {

        ActivityRecognitionResult result = null;

        // Without a result, result stays null and the check below returns false.
        if (ActivityRecognitionResult.hasResult(intent)) {
            result = ActivityRecognitionResult.extractResult(intent);
        }

        // Only results that isMovingActivity accepts are returned; any other result becomes null.
        if (isMovingActivity(context, result)) {
            return result;
        }

        return null;
    }

    public static boolean isMovingActivity(Context context, ActivityRecognitionResult result) {

        DetectedActivity detectedActivity = null;
        if (result != null) {
            // Only the most probable activity is examined, whatever its confidence.
            detectedActivity = result.getMostProbableActivity();
        }

        if (detectedActivity != null) {
            FileLoggerApi.logMessage(context, "LocationUtilsV2", "detected " + detectedActivity.toString());
            int type = detectedActivity.getType();
            // every activity except unknown and tilting counts
            switch (type) {
                case DetectedActivity.UNKNOWN:
                case DetectedActivity.TILTING:
                    return false;
            }
            // STILL also lands here, since only the two types above are excluded.
            return true;
        }
        return false;
    }

    public static boolean isLocationTrackingEnabled(Context context) {
        // Both device location mode and the in-app sharing setting must be on.
        return AndroidUtils.isLocationModeEnabled(context) && SettingsProvider.isLocationSharingEnabled(context);
    }

    public static boolean isDistinctMapLocation(MapLocation loc1, MapLocation loc2) {
        float distance = loc1.distanceTo(loc2);
        // Distinct only when the gap exceeds three quarters of each radius, i.e. of the larger
        // one; e.g. radii of 20 m and 100 m need more than 75 m.
        if (distance > loc1.getAccuracy() * 0.75f
                && distance > loc2.getAccuracy() * 0.75f) {
            return true;
        }
        return false;
    }

    public static boolean isDistinctLocation(Location loc1, Location loc2) {
        // Same rule as isDistinctMapLocation, applied to platform Location objects.
        float distance = loc1.distanceTo(loc2);

        if (distance > loc1.getAccuracy() * 0.75f
                && distance > loc2.getAccuracy() * 0.75f) {
            return true;
        }
        return false;
    }

    public static String getActivityName(int type) {
        // Types without a case here, and UNKNOWN itself, map to unknown.
        switch (type) {
            case DetectedActivity.IN_VEHICLE: {
                return "in_vehicle";
            }
            case DetectedActivity.ON_BICYCLE: {
                return "on_bicycle";
            }
            case DetectedActivity.ON_FOOT: {
                return "on_foot";
            }
            case DetectedActivity.RUNNING: {
                return "running";
            }
            case DetectedActivity.WALKING: {
                return "walking";
            }
            case DetectedActivity.STILL: {
                return "still";
            }
            case DetectedActivity.TILTING: {
                return "tilting";
            }
            case DetectedActivity.UNKNOWN: {
                return "unknown";
            }
        }
        return "unknown";
    }
}
