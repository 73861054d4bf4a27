/*
 * Reacts to intents about location providers, location mode, power save, battery and permission by
 * working out the current fine-location permission, power save mode and number of usable
 * providers. Any change from the state stored in the LocationV2Prefs preferences is reported to
 * the server through updateUserIssues. Permission, power-save and provider state is written after
 * the server accepts the report, or at once on a first run where nothing is off. Intents are
 * filtered and handled on the computation scheduler, and errors are emitted as text on the status
 * subject.
 */
package com.miritec.android.location.controllers;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.miritec.android.location.batching.LocationUtils;
import com.miritec.android.location.network.LocationApiPlatform;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.FileLoggerApi;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LocationProvidersHandler {
    private Context context;
    private Disposable subscription;
    private PieBucketMetricSender metricSender;
    private PublishSubject<String> statusSubject;

    /**
     * Called on each status update on Android Pie and later; the one-argument constructor supplies
     * AndroidUtils.trackPowerBucket.
     */
    interface PieBucketMetricSender {
        void sendPieBucketMetric(Context context);
    }

    LocationProvidersHandler(Context context) {
        this(context, AndroidUtils::trackPowerBucket);
    }

    LocationProvidersHandler(Context context, PieBucketMetricSender metricSender) {
        this.context = context;
        this.statusSubject = PublishSubject.create();
        this.metricSender = metricSender;
    }

    /**
     * Disposes any earlier subscription first; the returned subject emits only error descriptions,
     * and a source error ends this subscription.
     */
    Observable<String> observeIntents(Observable<Intent> incomingIntents) {
        if (this.subscription != null && !this.subscription.isDisposed()) {
            this.subscription.dispose();
        }
        this.subscription = incomingIntents.observeOn(Schedulers.computation()).filter((Predicate<Intent>) intent -> shouldHandleIntent(intent)).subscribeOn(Schedulers.io()).subscribe((Consumer<Intent>) intent -> handleIntent(intent), (Consumer<Throwable>) error -> onError(error));
        return this.statusSubject;
    }

    /**
     * Provider, mode, power-save, permission and push actions pass on every version, while
     * heartbeat, battery low or okay and foreground pass only on Android O and later. E.g.
     * ACTION_BATTERY_LOW on API 25 is dropped.
     */
    private static boolean shouldHandleIntent(Intent intent) throws Exception {
        String action = intent.getAction();
        if (action.endsWith(".SharedIntents.ACTION_CHECK_LOCATION_PROVIDERS") || action.endsWith(".SharedIntents.ACTION_SMART_REAL_TIME_PUSH") || action.equals("android.location.MODE_CHANGED") || action.equals("android.location.PROVIDERS_CHANGED") || action.equals("android.os.action.POWER_SAVE_MODE_CHANGED") || action.endsWith(".SharedIntents.LOCATION_PERMISSION_GRANTED")) {
            return true;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || (!action.endsWith(".SharedIntents.ACTION_HEARTBEAT_TIMER") && !action.equals(Intent.ACTION_BATTERY_LOW) && !action.equals(Intent.ACTION_BATTERY_OKAY) && !action.endsWith(".Life360BaseApplication.ACTION_APP_TO_FOREGROUND"))) {
            return false;
        }
        return true;
    }

    private void handleIntent(Intent intent) throws Exception {
        String message = "received " + intent + " on " + Thread.currentThread().getName();
        String action = intent.getAction();
        // Heartbeats and battery events check for a battery transition; heartbeats then refresh
        // the status below, while battery low or okay do not.
        if (action.endsWith(".SharedIntents.ACTION_HEARTBEAT_TIMER") || action.equals(Intent.ACTION_BATTERY_LOW) || action.equals(Intent.ACTION_BATTERY_OKAY)) {
            LocationUtils.checkBatteryTransition(this.context);
        }
        if (action.endsWith(".SharedIntents.ACTION_CHECK_LOCATION_PROVIDERS") || action.equals("android.location.PROVIDERS_CHANGED") || action.equals("android.location.MODE_CHANGED") || action.endsWith(".SharedIntents.ACTION_SMART_REAL_TIME_PUSH") || action.endsWith(".SharedIntents.ACTION_HEARTBEAT_TIMER") || action.endsWith(".Life360BaseApplication.ACTION_APP_TO_FOREGROUND") || action.equals("android.os.action.POWER_SAVE_MODE_CHANGED") || action.endsWith(".SharedIntents.LOCATION_PERMISSION_GRANTED")) {
            updateLocationStatus();
        }
    }

    private void onError(Throwable error) throws Exception {
        this.statusSubject.onNext(LocationUtils.describeException(this.context, error));
    }

    /**
     * Stops intent handling; the status subject is not completed.
     */
    void stop() {
        if (this.subscription != null) {
            this.subscription.dispose();
        }
    }

    private void updateLocationStatus() {
        boolean permission;
        boolean isPowerSaveMode;
        int numProviders = 0;
        SharedPreferences prefs = this.context.getSharedPreferences("LocationV2Prefs", Context.MODE_PRIVATE);
        if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            permission = true;
        } else {
            permission = false;
        }
        // Power save is only checked on Pie and later; earlier versions always count it as off.
        if (AndroidUtils.isAndroidPieOrLater()) {
            isPowerSaveMode = AndroidUtils.isPowerSaveModeEnabled(this.context);
            if (isPowerSaveMode) {
                LocationUtils.showPowerSaveNotification(this.context);
            } else {
                // When power save is off, hidePowerSaveModeNotif is reset to false unless the app
                // is power-save whitelisted.
                if (!AndroidUtils.isPowerSaveWhitelisted(this.context)) {
                    prefs.edit().putBoolean("hidePowerSaveModeNotif", false).apply();
                }
                LocationUtils.cancelPowerSaveNotification(this.context);
            }
            this.metricSender.sendPieBucketMetric(this.context);
        } else {
            isPowerSaveMode = false;
        }
        // Providers are counted only with permission and no power save; otherwise numProviders
        // stays 0.
        if (permission && !isPowerSaveMode) {
            numProviders = countProviders(this.context);
        }
        // No usable provider reported: fall back to the secure location mode setting
        if (permission && !isPowerSaveMode && numProviders == 0) {
            try {
                int locMode = Settings.Secure.getInt(this.context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                String message = "locationMode " + locMode;
                // Sensors only or battery saving counts as one provider and high accuracy as two;
                // any other mode, or a missing setting, leaves the count at 0.
                switch (locMode) {
                    case Settings.Secure.LOCATION_MODE_SENSORS_ONLY:
                    case Settings.Secure.LOCATION_MODE_BATTERY_SAVING:
                        numProviders = 1;
                        break;
                    case Settings.Secure.LOCATION_MODE_HIGH_ACCURACY:
                        numProviders = 2;
                        break;
                }
            } catch (Settings.SettingNotFoundException e) {
                e.getLocalizedMessage();
            }
        }
        boolean changed = false;
        // The provider count is compared only outside power save, because persistStatus does not
        // store it in that mode.
        if (prefs.contains("locationPermission") || prefs.contains("isPowerSaveMode")) {
            if (prefs.getBoolean("locationPermission", false) != permission) {
                changed = true;
            }
            if (prefs.getBoolean("isPowerSaveMode", false) != isPowerSaveMode) {
                changed = true;
            }
            if (!isPowerSaveMode && prefs.getInt("numLocationProviders", 0) != numProviders) {
                changed = true;
            }
        } else {
            // With no stored state yet, the current state is reported only if something is off:
            // no permission, power save, or no providers. Otherwise it is stored at once.
            if (!permission || isPowerSaveMode || numProviders == 0) {
                changed = true;
            } else {
                prefs.edit().putInt("numLocationProviders", numProviders).putBoolean("locationPermission", permission).putBoolean("isPowerSaveMode", isPowerSaveMode).apply();
            }
        }
        if (changed) {
            // Notification 1017 is cancelled once at least one provider is usable.
            if (numProviders > 0) {
                ((NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1017);
            }
            FileLoggerApi.logMessage(this.context, "BackgroundRestrictionsHandler", "Location sources changed. Notifying platform. numProviders " + numProviders + " permission " + permission + " isPowerSaveMode " + isPowerSaveMode);
            Map<String, String> params = new HashMap<>();
            params.put("powerSaveMode", isPowerSaveMode ? "1" : "0");
            // locationServices is sent only where providers were actually counted, meaning with
            // permission and no power save.
            if (!isPowerSaveMode && permission) {
                params.put("locationServices", numProviders > 0 ? "1" : "0");
            }
            params.put("locationPermissions", permission ? "1" : "0");
            boolean finalPermission = permission;
            boolean finalIsPowerSaveMode = isPowerSaveMode;
            int finalNumProviders = numProviders;
            // Nothing is stored if the call fails, so the next handled intent finds the same
            // difference and reports it again.
            new LocationApiPlatform(this.context).getLocationApi().updateUserIssues(params).subscribe(() -> persistStatus(finalPermission, finalIsPowerSaveMode, finalNumProviders), error -> onSendError(error));
        }
    }

    /**
     * Writes the reported state; the provider count is skipped in power save, matching the
     * comparison in updateLocationStatus.
     */
    private void persistStatus(boolean permission, boolean isPowerSaveMode, int numProviders) throws Exception {
        SharedPreferences.Editor editor = this.context.getSharedPreferences("LocationV2Prefs", Context.MODE_PRIVATE).edit().putBoolean("locationPermission", permission).putBoolean("isPowerSaveMode", isPowerSaveMode);
        if (!isPowerSaveMode) {
            editor.putInt("numLocationProviders", numProviders);
        }
        editor.apply();
        FileLoggerApi.logMessage(this.context, "BackgroundRestrictionsHandler", "Notified platform. successfully");
    }

    private void onSendError(Throwable error) throws Exception {
        FileLoggerApi.logMessage(this.context, "BackgroundRestrictionsHandler", "Could not send location providers status " + error.getLocalizedMessage());
    }

    /**
     * Counts enabled providers other than passive and hybrid, e.g. [gps, network, passive] gives
     * 2.
     */
    private int countProviders(Context ctx) {
        List<String> providers = ((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).getProviders(true);
        Iterator<String> iterator = providers.iterator();
        while (iterator.hasNext()) {
            String provider = iterator.next();
            if (provider.equals("passive") || provider.equals("hybrid")) {
                iterator.remove();
            }
        }
        return providers.size();
    }
}
