/*
 * Registers the device for push messages through Google Cloud Messaging and keeps that
 * registration current with repeating alarms. startGcmRegistration runs a background
 * GcmRegisterTask when Play services are available, and it always arms an inexact repeating alarm
 * that broadcasts back to this receiver. onReceive restarts the same path when that alarm fires or
 * when the app package is replaced. The task holds a partial wake lock from construction until
 * onPostExecute, then passes the resulting id to UserService and the push SDK. On success it
 * re-arms the alarm with a 12-hour period, which replaces the 15-minute one; unregisterGcm drops
 * the registration on a background thread.
 */
package com.miritec.android.shared.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.belroria.android.friendlocator.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.miritec.android.core.services.UserService;
import com.miritec.android.shared.utils.Life360SilentException;
import com.miritec.android.shared.utils.Logger;

import java.io.IOException;

public class GcmBroadcastReceiver extends BroadcastReceiver {

    public static void startGcmRegistration(Context context) {
        // Uses the application context because both the task and the alarm's PendingIntent keep it
        // after the caller may be gone.
        context = context.getApplicationContext();
        if (isPlayServicesAvailable(context))
            new GcmRegisterTask(context).execute();

        // The 15-minute alarm (15 * 60 * 1000 = 900000 ms) is armed even when Play services are
        // missing or registration is still running, so a skipped or failed attempt is tried again.
        scheduleRegistration(context, 15 * 60 * 1000);
    }

    private static boolean isPlayServicesAvailable(Context context) {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    public static void unregisterGcm(Context context) {
        final Context appContext = context.getApplicationContext();
        // unregister() does network I/O, so it runs off the main thread.
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object... params) {
                try {
                    GoogleCloudMessaging.getInstance(appContext).unregister();
                } catch (IOException e) {
                    // failures are ignored
                }
                return null;
            }
        }.execute();
    }

    /**
     * Schedules a repeating broadcast to this receiver that triggers a new registration.
     */
    private static void scheduleRegistration(Context context, long interval) {
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, GcmBroadcastReceiver.class);
        // The action is prefixed with the package name, and onReceive matches only its
        // ".push.REGISTER_DEVICE" suffix.
        intent.setAction(context.getPackageName() + ".push.REGISTER_DEVICE");
        // The first broadcast comes one interval from now, then every interval, and it wakes the
        // device; the system may batch inexact alarms. Each call builds an equal intent with
        // request code 0, so a later call replaces the earlier alarm instead of adding a second
        // one.
        alarm.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval, interval,
                PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.verbose("GcmBroadcastReceiver", "Action: " + intent.getAction());
        // Also re-registers after the app is updated, because MY_PACKAGE_REPLACED is delivered
        // only to the replaced package.
        if (intent.getAction().endsWith(".push.REGISTER_DEVICE") ||
            intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {

            startGcmRegistration(context);
        }
    }

    private static class GcmRegisterTask extends AsyncTask<Void, Void, String> {

        private final Context context;
        private final PowerManager.WakeLock wakeLock;

        /**
         * The wake lock is acquired on the calling thread before execute(), so the device cannot
         * sleep between scheduling and running the background work.
         */
        public GcmRegisterTask (Context context) {
            this.context = context.getApplicationContext();
            // Held from creation until onPostExecute so the device stays awake during registration.
            wakeLock = ((PowerManager)this.context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Life360_C2DM_REG");
            wakeLock.acquire();
        }

        @Override
        protected String doInBackground (Void... p) {
            return register(p);
        }

        @Override
        protected void onPostExecute (String gcmid) {
            try {
                onRegistered(gcmid);
            } finally {
                // Released in finally so the lock is freed even if onRegistered throws.
                wakeLock.release();
            }
        }

        /**
         * Returns null when registration throws IOException or when no resources are available;
         * onRegistered treats that null as a failure.
         */
        protected String register(Void... p) {
            String gcmid = null;
            try {
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                if (context != null && context.getResources() != null) {
                    gcmid = gcm.register(context.getString(R.string.gcm_id));
                }
            } catch(IOException e) {
                Life360SilentException.report(e);
                Logger.error("GcmBroadcastReceiver", "GCM ERROR:" + e.getLocalizedMessage());
            }

            return gcmid;
        }

        protected void onRegistered(String gcmid) {
            // For a null or empty id, the stored id is cleared and the alarm is not re-armed at 12
            // hours, so the 15-minute retry alarm stays in force.
            if (!TextUtils.isEmpty(gcmid)) {
                Logger.debug("GcmBroadcastReceiver", "GCM gcmid=" + gcmid);

                PowerManager.WakeLock wl = ((PowerManager)context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Life360_C2DM_REG");
                // This lock releases itself after 2500 ms, so it keeps the device awake for a
                // short time after onPostExecute releases the outer lock.
                wl.acquire(2500);
                UserService.updateGcmId(context, gcmid);
                com.appboy.Appboy.getInstance(context).registerAppboyPushMessages(gcmid);

                // re-register every 12 hours
                scheduleRegistration(context, 12 * 60 * 60 * 1000);
            }
            else {
                UserService.updateGcmId(context, null);
            }
        }
    }
}
