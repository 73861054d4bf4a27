/*
 * Checks at most once every ten minutes whether the device has moved at least 100 m between two
 * stored locations, and when it has, prunes saved cell signatures older than ten minutes. Checks
 * are triggered by heartbeat intents and successful network sends. Lifecycle intents keep a
 * one-shot five-minute wakeup alarm scheduled, or cancel it on sign-out. Both input streams are
 * handled on the computation scheduler, with errors reported as strings through their own
 * subjects. The previous-cell set and the last check time live in private SharedPreferences, and
 * the time is also kept in lastCleanupTime.
 */
package com.miritec.android.location.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.miritec.android.core360.Event;
import com.miritec.android.location.LocationModels;
import com.miritec.android.location.batching.LocationUtils;
import com.miritec.android.location.network.SendResult;
import com.miritec.android.shared.ActionIntentFactory;
import com.miritec.android.utils.DebugLog;
import com.miritec.android.shared.utils.FileLoggerApi;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.HashSet;
import java.util.Set;

public class MovementDetector {
    private static final String TAG = "MovementDetectionProvider";
    private static final String KEY_PREFERENCES = "MovementDetectionData";
    private static final String KEY_PREVIOUS_CELLS = "previous_cells_info";
    private static final String KEY_LAST_CLEANUP_TIME = "servingCellCleanupTime";
    /**
     * Delay of the wakeup alarm, five minutes, which is shorter than the ten-minute gate in
     * cleanupServingCells.
     */
    private static final long CLEANUP_FREQUENCY = DateUtils.MINUTE_IN_MILLIS * 5;
    /**
     * In metres, compared with the result of Location.distanceTo.
     */
    private static final long MOVEMENT_THRESHOLD = 100;

    private Context context;
    private PublishSubject<String> intentEvents;
    private PublishSubject<String> networkEvents;
    /**
     * Loaded from preferences in the constructor so the ten-minute gate survives restarts; 0 when
     * nothing is stored.
     */
    private long lastCleanupTime;
    private Disposable intentSubscription;
    private Disposable networkSubscription;
    private com.miritec.android.location.database.LocationDao locationDatabase;

    public MovementDetector(Context context, com.miritec.android.location.database.LocationDao locationDB) {
        this.context = context;
        locationDatabase = locationDB;
        SharedPreferences preferences = context.getSharedPreferences(KEY_PREFERENCES, Context.MODE_PRIVATE);
        lastCleanupTime = preferences.getLong(KEY_LAST_CLEANUP_TIME, 0);

        intentEvents = PublishSubject.create();
        networkEvents = PublishSubject.create();
    }

    public Observable<String> subscribeToIntents(Observable<Intent> intentObservable) {
        if (intentSubscription != null && !intentSubscription.isDisposed()) {
            intentSubscription.dispose();
        }

        // Handling moves to the computation scheduler, so the preference and database work in
        // handleIntent stays off the caller's thread.
        intentSubscription = intentObservable.filter((Predicate<Intent>) this::isRelevantIntent)
                .observeOn(Schedulers.computation())
                .subscribe(this::handleIntent,
                        this::onIntentError);

        return intentEvents;
    }

    /**
     * Accepts initialization and unauthenticated events, foreground and background transitions,
     * boot, package replacement and heartbeat ticks; intents without an action are rejected.
     */
    private boolean isRelevantIntent(Intent intent) throws Exception {
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            DebugLog.log("MovementDetectionProvider", "Invalid intent. Ignoring.");
            return false;
        } else {
            return (Event.matches(context, intent, Event.INITIALIZED)) ||
                    (Event.matches(context, intent, Event.UNAUTHENTICATED)) ||
                    (action.endsWith(".Life360BaseApplication.ACTION_APP_TO_FOREGROUND")) ||
                    (action.endsWith(".Life360BaseApplication.ACTION_APP_TO_BACKGROUND")) ||
                    (action.equals(Intent.ACTION_BOOT_COMPLETED)) ||
                    (action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)) ||
                    (action.endsWith(".SharedIntents.ACTION_HEARTBEAT_TIMER"));
        }
    }

    private void handleIntent(Intent intent) throws Exception {
        String message = "received " + intent + " on " + Thread.currentThread().getName();
        String action = intent.getAction();

        // Branch order matters: the two events are checked first, the heartbeat gets a movement
        // check, and every other accepted intent only makes sure an alarm exists.
        if (Event.matches(context, intent, Event.INITIALIZED)) {
            scheduleAlarm();
        } else if (Event.matches(context, intent, Event.UNAUTHENTICATED)) {
            // FLAG_NO_CREATE returns null when no matching alarm intent exists, so only an
            // existing alarm is cancelled.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                    createAlarmIntent(), PendingIntent.FLAG_NO_CREATE);

            if (pendingIntent != null) {
                AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                manager.cancel(pendingIntent);
                pendingIntent.cancel();
            }
            // Signing out also drops the stored cells and the persisted check time.
            SharedPreferences preferences = context.getSharedPreferences(KEY_PREFERENCES, Context.MODE_PRIVATE);
            preferences.edit()
                    .clear()
                    .apply();
        } else if (action.endsWith(".SharedIntents.ACTION_HEARTBEAT_TIMER")) {
            cleanupServingCells();
        } else {
            Intent alarmIntent = createAlarmIntent();
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                    alarmIntent, PendingIntent.FLAG_NO_CREATE);
            if (pendingIntent == null) {
                scheduleAlarm();
            }
        }
    }

    private void onIntentError(Throwable exception) throws Exception {
        intentEvents.onNext(LocationUtils.describeException(context, exception));
    }

    public Observable<String> subscribeToNetwork(Observable<SendResult> networkObservable) {
        if (networkSubscription != null && !networkSubscription.isDisposed()) {
            networkSubscription.dispose();
        }

        networkSubscription = networkObservable.observeOn(Schedulers.computation())
                .subscribe(this::onNetworkState,
                        this::onNetworkError);
        return networkEvents;
    }

    /**
     * Only successful sends trigger a check; failed ones are ignored here.
     */
    private void onNetworkState(SendResult sendResult) throws Exception {
        // check for the movement on any successful network sends
        if (sendResult.isSuccess()) {
            cleanupServingCells();
        }
    }

    private void onNetworkError(Throwable throwable) throws Exception {
        networkEvents.onNext(LocationUtils.describeException(context, throwable));
    }

    private void scheduleAlarm() {
        // The alarm is one-shot, uses the elapsed-realtime clock and wakes the device. It is only
        // set when no matching pending intent exists, so repeated calls do not stack alarms.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                createAlarmIntent(), PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent == null) {
            PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context, 0,
                    createAlarmIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + CLEANUP_FREQUENCY, alarmPendingIntent);
            FileLoggerApi.log(context, TAG, "movement detection alarm set for " + CLEANUP_FREQUENCY);
        } else {
            FileLoggerApi.log(context, TAG, "movement detection alarm already set");
        }
    }

    private Intent createAlarmIntent() {
        String action = ".MovementDetection.ALARM_EXPIRY";
        return ActionIntentFactory.createIntent(context, action);
    }

    /**
     * The result subjects are left open, so callers of the subscribe methods receive no
     * completion.
     */
    public void dispose() {
        if (intentSubscription != null && !intentSubscription.isDisposed()) {
            intentSubscription.dispose();
        }

        if (networkSubscription != null && !networkSubscription.isDisposed()) {
            networkSubscription.dispose();
        }
    }

    private void cleanupServingCells() {
        final long timeNow = System.currentTimeMillis();
        // check if its time to cleanup old cells
        if (timeNow - lastCleanupTime < DateUtils.MINUTE_IN_MILLIS * 10) {
            return;
        }

        // get old location
        Location oldLocation = locationDatabase.getLocationAt(lastCleanupTime);
        // get new location
        Location currentLocation = locationDatabase.getCurrentLocation();

        SharedPreferences prefs = context.getSharedPreferences(KEY_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Cells whose timestamp is earlier than ten minutes before now are dropped.
        long cellDeleteTime = timeNow - DateUtils.MINUTE_IN_MILLIS * 10;

        // If either location is missing, nothing is pruned, but the check time is still advanced
        // below.
        if (currentLocation != null &&  oldLocation != null) {
            float distanceTraveled = currentLocation.distanceTo(oldLocation);
            if (distanceTraveled >= MOVEMENT_THRESHOLD) {
                FileLoggerApi.log(context, TAG, "Cleaning serving cell data as the device moved " + distanceTraveled +
                        "m old " + oldLocation + " new " + currentLocation);

                // Drop previous cells that are too old
                Set<String> previousCells = prefs.getStringSet(KEY_PREVIOUS_CELLS, new HashSet<>());
                Set<String> newPreviousCells = new HashSet<>();
                // keep only the cells that can be parsed and are recent enough
                for (String cellInfo : previousCells) {
                    LocationModels.CellSignature cellSig = LocationModels.CellSignature.fromString(cellInfo);

                    if (cellSig == null) {
                        // skip entries that cannot be parsed
                        continue;
                    }
                    // if the cell is too old, lets not keep it
                    if (cellSig.getTimestamp() < cellDeleteTime) {
                        continue;
                    }

                    newPreviousCells.add(cellInfo);
                }

                // The set is written back only when something was dropped, so an unchanged set is
                // not rewritten.
                if (newPreviousCells.size() < previousCells.size()) {
                    editor.putStringSet(KEY_PREVIOUS_CELLS, newPreviousCells);
                }

                // schedule another movement check if none is pending
                scheduleAlarm();
            }
        }

        // Every check that passes the gate advances and persists the time, moved or not; the
        // pruned cell set and the time are applied in one edit.
        lastCleanupTime = timeNow;
        editor.putLong(KEY_LAST_CLEANUP_TIME, lastCleanupTime)
                .apply();
    }
}
