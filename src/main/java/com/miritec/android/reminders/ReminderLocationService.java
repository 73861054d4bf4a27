/*
 * Watches the device location against reminders that carry a geofence and posts a notification
 * when the user enters or leaves one. Static helpers send one of three actions to the service with
 * startService, and onStartCommand queues each intent to a single HandlerThread, so handleIntent
 * runs them one at a time off the main thread. A reminder check registers or drops a receiver for
 * sticky location broadcasts, and each location it receives comes back to the service as a
 * location update. For each update, checkGeofences compares the reminders whose radius holds the
 * location with the set saved in shared preferences for that account, alerts on the matching
 * transition, and saves the new set.
 */
package com.miritec.android.reminders;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.belroria.android.friendlocator.R;
import com.miritec.android.communication.http.requests.HttpRequests;
import com.miritec.android.core.UserManager;
import com.miritec.android.models.gson.Features;
import com.miritec.android.models.gson.ReminderLocation;
import com.miritec.android.utils.DensityUtils;
import com.miritec.android.utils.Logger;
import com.miritec.android.utils.Metrics;
import com.miritec.android.shared.utils.NotificationBuilder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;

public class ReminderLocationService extends Service {

    private static final String TAG = "ReminderLocationService";

    /**
     * Action strings routed by handleIntent, compared with equals; an intent with any other action
     * is logged and does nothing.
     */
    private static final String ACTION_CHECK_FOR_LOCATION_BASED_REMINDERS = "ACTION_CHECK_FOR_LOCATION_BASED_REMINDERS";
    private static final String ACTION_UPDATE_LOCATION = "ACTION_UPDATE_LOCATION";
    private static final String ACTION_USER_LOGOUT = "ACTION_USER_LOGOUT";

    /**
     * Compared with ReminderLocation.getTransitionAlert(): a reminder alerts on entering its
     * radius when it holds 1, on leaving when it holds 2, and on neither otherwise.
     */
    private static final int TRANSITION_ENTER = 1;
    private static final int TRANSITION_EXIT = 2;

    /**
     * Assigned in onCreate and read from other threads in onStartCommand and onDestroy; volatile
     * makes the assigned values visible to them.
     */
    private volatile Looper looper;
    private volatile ServiceHandler handler;
    /**
     * Only used in the worker thread's name; the no-argument constructor leaves it null, which
     * yields the name ReminderLocationService[null].
     */
    private String name;
    /**
     * Non-null exactly while the location receiver is registered; registerReceiver and
     * unregisterReceiver test it, so repeated calls neither register twice nor unregister a second
     * time.
     */
    private LocationReceiver receiver;

    /**
     * Runs on the worker looper, so intents are handled in the order they were sent and never two
     * at once.
     */
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // The message object is always the intent queued by onStartCommand; the start id in
            // arg1 is not read.
            handleIntent((Intent) msg.obj);
        }
    }

    /**
     * Asks the service to recount geofenced reminders and to register or drop the location
     * receiver to match.
     */
    public static void requestReminderCheck(Context context) {
        Intent intent = new Intent(ACTION_CHECK_FOR_LOCATION_BASED_REMINDERS);
        intent.setPackage(context.getPackageName());
        intent.setClass(context, ReminderLocationService.class);
        context.startService(intent);
    }

    /**
     * Sends the location as a Parcelable extra under the key location, which handleIntent reads
     * back.
     */
    public static void dispatchLocation(Context context, Location location) {
        Logger.verbose(TAG, "Got location from LocationDispatch: " + location.toString());

        Intent intent = new Intent(context, ReminderLocationService.class);
        intent.setPackage(context.getPackageName());
        intent.setAction(ACTION_UPDATE_LOCATION);
        intent.putExtra("location", location);
        context.startService(intent);
    }

    /**
     * Asks the service to clear saved features and stop listening for location broadcasts.
     */
    public static void notifyUserLogout(Context context) {
        Intent intent = new Intent(context, ReminderLocationService.class);
        intent.setPackage(context.getPackageName());
        intent.setAction(ACTION_USER_LOGOUT);
        context.startService(intent);
    }

    /**
     * @param name Used to name the worker thread.
     */
    public ReminderLocationService(String name) {
        this.name = name;
    }

    public ReminderLocationService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread thread = new HandlerThread("ReminderLocationService[" + name + "]");
        // The thread must be started before getLooper, which waits until the thread has prepared
        // its looper.
        thread.start();

        looper = thread.getLooper();
        handler = new ServiceHandler(looper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.verbose(TAG, "Starting... " + startId);

        // The system restarts a sticky service with a null intent; that case, and an intent with
        // no action, becomes a reminder check so listening resumes after a restart.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            Logger.debug(TAG, "null intent or null action. Initializing...");
            // fall back to a reminder check on the worker thread
            intent = new Intent(ACTION_CHECK_FOR_LOCATION_BASED_REMINDERS);
            intent.setPackage(getPackageName());
            intent.setClass(this, ReminderLocationService.class);

            Message msg = handler.obtainMessage();
            msg.arg1 = startId;
            msg.obj = intent;
            handler.sendMessage(msg);
        } else {

            Message msg = handler.obtainMessage();
            msg.arg1 = startId;
            msg.obj = intent;
            handler.sendMessage(msg);
        }

        // START_STICKY asks the system to recreate the service after it is killed, which then
        // arrives above with a null intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Quitting the looper drops any intents still queued, then the location receiver is
        // removed.
        looper.quit();
        unregisterReceiver(this);
    }

    /**
     * Binding is not supported.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Processes one request on the worker thread. Only one Intent is
     * processed at a time.
     *
     * @param intent The value passed to {@link android.content.Context#startService(android.content.Intent)}.
     */
    protected void handleIntent(Intent intent) {
        // determine type of intent...
        if (intent == null) {
            Logger.error(TAG, "Null intent, return.");
            return;
        }

        String action = intent.getAction();
        Logger.debug(TAG, "Action: " + action);

        if (ACTION_CHECK_FOR_LOCATION_BASED_REMINDERS.equals(action)) {
            // The account id scopes both the reminder query and the saved entered set;
            // checkGeofences rejects a negative id, while checkLocationReminders queries with it
            // unchanged.
            String userId = UserManager.getInstance(getBaseContext()).getUserId();
            long accountId = SyncService.getAccountId(getBaseContext(), userId);
            checkLocationReminders(accountId);

        } else if (ACTION_UPDATE_LOCATION.equals(action)) {
            Location location = intent.getParcelableExtra("location");
            // A missing extra is logged and ignored, leaving the saved entered set unchanged.
            if (location == null) {
                Logger.error(TAG, "Invalid location passed");
                return;
            }

            String userId = UserManager.getInstance(getBaseContext()).getUserId();
            long accountId = SyncService.getAccountId(getBaseContext(), userId);

            checkGeofences(accountId, location);

        } else if (ACTION_USER_LOGOUT.equals(action)) {
            // clear any features we have saved...
            Logger.verbose(TAG, "Clearing Features and stopping location listener");
            Features.getInstance(this).clear();
            // After logout no more locations arrive; the next reminder check registers the
            // receiver again if matching reminders exist.
            unregisterReceiver(this);
        }
    }

    /**
     * Load the current list of reminder ids that represent geofences that
     * are "entered". This is persisted in preferences across executions.
     *
     * @return A set of reminderIds that received a "Enter Geofence" transition in
     * the past.
     */
    private HashSet<String> readReminderIds(long accountId) {
        // The preferences file holds one JSON array string per account, keyed by the account id in
        // decimal.
        SharedPreferences prefs =
                getSharedPreferences("com.miritec.android.reminders.ReminderLocationService",
                        MODE_PRIVATE);

        String json = prefs.getString(Long.toString(accountId), null);
        Logger.debug(TAG, "Read ReminderIdsInside: " + json);

        // A missing key or unparsable JSON leaves ids null and yields an empty set, so every
        // reminder counts as outside and an enter alert can fire on the next update.
        JSONArray ids = null;
        if (json != null) {
            try {
                ids = new JSONArray(json);
            } catch (JSONException e) {
                Logger.error(TAG, "Json error parsing reminderIdsInsideString");
            }
        }

        HashSet<String> items = new HashSet<String>();
        if (ids != null) {
            // An element that fails to read ends the loop, keeping the ids added before it.
            try {
                int length = ids.length();
                for (int ix = 0; ix < length; ix++) {
                    items.add(ids.getString(ix));
                }
            } catch (JSONException e) {
                Logger.error(TAG, "Json error parsing reminderIdsInsideString");
            }
        }

        return items;
    }

    /**
     * Save the current list of reminderIds whose geofence is currently entered.
     */
    private void saveReminderIds(long accountId, HashSet<String> items) {
        // The array order is the HashSet's iteration order; readReminderIds ignores order.
        JSONArray ids = new JSONArray(items);
        String json = ids.toString();

        SharedPreferences prefs =
                getSharedPreferences("com.miritec.android.reminders.ReminderLocationService",
                        MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Long.toString(accountId), json);
        // commit writes synchronously, which is acceptable here because this runs on the worker
        // thread; its result is not checked.
        editor.commit();

        Logger.verbose(TAG, "Wrote ReminderIdsInside: " + json);
    }

    private void checkGeofences(long accountId, Location location) {
        Logger.verbose(TAG, "CheckGeoFences PID: " + Process.myPid());

        if (accountId < 0)   {
            Logger.error(TAG, "Bad accountId, return");
            return;
        }

        // With no geofenced reminders nothing is compared and the saved set is left as it was.
        HashMap<String,ReminderEntry> reminders = loadReminders(accountId);
        if (reminders == null) {
            // error...
            Logger.error(TAG, "Error! no reminders were found!");
            return;
        } else if (reminders.size() == 0) {
            // nothing to do...
            Logger.debug(TAG, "    NO locations to check.");
            return;
        }

        // read prefs for current set of reminder-ids that have received "Entered" transitions...
        HashSet<String> reminderIdsInside = readReminderIds(accountId);

        // only care about reminderIds that still exist...
        Iterator<String> iterator = reminderIdsInside.iterator();
        // Drops saved ids whose reminder was deleted, completed or lost its location, so every
        // later lookup in reminders finds an entry.
        while (iterator.hasNext()) {
            String item = iterator.next();
            if (!reminders.containsKey(item)) {
                iterator.remove();
            }
        }

        // check to see if we are inside the radius of connected reminders
        HashSet<String> reminderIdsNow = new HashSet<String>();
        for (String reminderId : reminders.keySet()) {
            ReminderEntry entry = reminders.get(reminderId);
            ReminderLocation loc = entry.reminder;
            // Only latitude and longitude matter for distanceTo, which returns metres. Example: a
            // reminder with radius 100 and the device 80 metres away counts as inside; at 120
            // metres it does not.
            Location geofenceLocation = new Location("does-not-matter");
            geofenceLocation.setLatitude(loc.getLatitude());
            geofenceLocation.setLongitude(loc.getLongitude());

            float distance = geofenceLocation.distanceTo(location);
            if (distance <= loc.getRadius()) {
                reminderIdsNow.add(reminderId);
            }
        }


        // for each entry in the current list of reminderIdsInside that is NOT in the new list of ids-inside...
        //      schedule a notification if the reminder's transitionAlert == 2
        iterator = reminderIdsInside.iterator();
        // An id inside before but not now is an exit: it leaves the saved set, and its reminder
        // alerts only if its transition alert is 2.
        while (iterator.hasNext()) {
            String reminderId = iterator.next();
            if (!reminderIdsNow.contains(reminderId)) {
                Logger.verbose(TAG, ">< Exit from: " + reminderId);
                iterator.remove();

                ReminderEntry entry = reminders.get(reminderId);
                Logger.verbose(TAG, "  reminder: " + entry.reminder.toString());

                if (entry.reminder.getTransitionAlert() == TRANSITION_EXIT) {
                    showGeofenceNotification(entry);
                }
            }
        }

        // for each entry in the new list of IdsInside that is NOT in the current list of reminderIdsInside
        //    schedule a notification if reminder's transitionAlert == 1
        Iterator<String> items = reminderIdsNow.iterator();
        // An id inside now but not before is an enter; adding it means the next update will not
        // alert for it again. Example: saved {a} and now {b} gives an exit alert for a if it holds
        // 2, an enter alert for b if it holds 1, and saves {b}.
        while (items.hasNext()) {
            String reminderId = items.next();
            if (!reminderIdsInside.contains(reminderId)) {
                Logger.verbose(TAG, "<> Enter into: " + reminderId);

                reminderIdsInside.add(reminderId);

                ReminderEntry entry = reminders.get(reminderId);
                Logger.verbose(TAG, "  reminder: " + entry.reminder.toString());

                if (entry.reminder.getTransitionAlert() == TRANSITION_ENTER) {
                    showGeofenceNotification(entry);
                }
            }
        }

        // persist current state...
        saveReminderIds(accountId, reminderIdsInside);
    }

    /**
     * Posts a notification that opens the reminder on top of its parent screen.
     */
    private void showGeofenceNotification(ReminderEntry entry) {
        Metrics.event("push-reminder-location", new Object[0]);
        String message = getResources().getString(R.string.reminder_notify_with_title, entry.title);

        Intent intent;
        int notificationId;
        // A reminder with no server id opens by its local row id, parsed as a long; otherwise it
        // opens by server id. The notification id is that string's hashCode plus 1050, so each
        // reminder keeps the same id across alerts.
        if (entry.serverId == null) {
            intent = EditReminderActivity.createIntent(this, null, entry.circleId).putExtra("reminder_id", Long.parseLong(entry.reminderId));
            notificationId = entry.reminderId.hashCode() + 1050;
        } else {
            intent = EditReminderActivity.createIntent(this, entry.serverId, entry.circleId);
            notificationId = entry.serverId.hashCode() + 1050;
        }
        // SINGLE_TOP reuses an editor already at the top of the task instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("push_reminder_time_open", "");

        Intent parentIntent = ReminderIntentFactory.createParentIntent(this);
        // The back stack places the parent screen below the editor, so Back from the opened
        // reminder lands on the parent screen. The request code is the notification id, so each
        // reminder's alert keeps its own PendingIntent.
        PendingIntent pendingIntent = TaskStackBuilder.create(this).addNextIntent(parentIntent)
                .addNextIntent(intent).getPendingIntent(notificationId, PendingIntent.FLAG_CANCEL_CURRENT);

        new NotificationBuilder(this).setTag("com.miritec.android.reminders").setNotificationId(notificationId)
                .setAction(NotificationBuilder.NotificationAction.ACTION).setContentIntent(pendingIntent).setMessage(message).show();
    }

    /**
     * Load all of the reminders that have locations for this accountId
     */
    private HashMap<String,ReminderEntry> loadReminders(long accountId) {
        HashMap<String,ReminderEntry> reminders = new HashMap<String, ReminderEntry>();
        // The same filter as checkLocationReminders: the account's undeleted reminders with
        // location data that either repeat or were never completed. If the two differ, the
        // receiver can be registered while no reminders are loaded here, or the reverse.
        String selection = "accountId=? "
                + "AND locationData IS NOT NULL "
                + "AND deleted=0 "
                + "AND (repeatOption>0 OR lastCompletedDateTime IS NULL)";

        String[] args = new String[] {
                Long.toString(accountId),
        };

        String[] projection = new String[] {
                "_id",
                "serverId",
                "circleId",
                "title",
                "locationData",
        };

        ContentResolver resolver = getContentResolver();
        Cursor cursor = resolver.query(RemindersContract.RemindersTable.CONTENT_URI, projection, selection, args, null);
        if (cursor == null) {
            Logger.verbose(TAG, "Cursor is null!");
        } else {
            Logger.verbose(TAG, "Cursor count #" + cursor.getCount());
            Features.getInstance(this);

            while (cursor.moveToNext()) {
                // Column indexes follow the projection order above.
                String reminderId = cursor.getString(0);
                String serverId = cursor.getString(1);
                String circleId = cursor.getString(2);
                String title = cursor.getString(3);
                String json = cursor.getString(4);
                Logger.verbose(TAG, "> CircleId: " + circleId + " reminderId: " + reminderId
                        + " serverId: " + serverId
                        + " title: " + title + " locationData: " + json);

                // A row whose location JSON fails to parse is skipped, so it is left out of the
                // check and pruned from the saved set.
                ReminderLocation location = HttpRequests.getInstance().fromJson(json, ReminderLocation.class);
                if (location == null) {
                    Logger.error(TAG, "Unable to convert json representation to ReminderLocation object");
                    continue;
                }

                // make a local copy of the item...
                ReminderEntry entry = new ReminderEntry();
                entry.reminderId = reminderId;
                entry.serverId = serverId;
                entry.circleId = circleId;
                entry.title = title;
                entry.reminder = location;
                // Keyed by local row id, the same id stored in preferences.
                reminders.put(reminderId, entry);
            }

            cursor.close();
        }

        return reminders;
    }

    /**
     * One row's columns plus its parsed location, so the cursor can be closed before the checks
     * run.
     */
    private static class ReminderEntry {
        String reminderId;
        String serverId;
        String circleId;
        String title;
        ReminderLocation reminder;
    }

    /**
     * Register a BroadcastReceiver for sticky location broadcasts.
     */
    private void registerReceiver(Context context) {
        if (receiver == null) {
            receiver = new LocationReceiver();
            // Registered on the application context; the action suffix must match the test in
            // LocationReceiver.
            DensityUtils.registerReceiver(context.getApplicationContext(), receiver,
                    new String[] { ".location.STICKY_LOCATION" });
            Logger.verbose(TAG, "START - registered receiver");
        }
    }

    /**
     * Unregister the location receiver, if registered.
     */
    private void unregisterReceiver(Context context) {
        if (receiver != null) {
            DensityUtils.unregisterReceiver(context.getApplicationContext(), receiver);
            receiver = null;
            Logger.verbose(TAG, "END - Un-registered receiver");
        }
    }

    /**
     * Checks to see if there are any reminders that specify locations. If so, listen
     * for location broadcasts; otherwise stop listening.
     */
    public void checkLocationReminders(long accountId) {
        Logger.debug(TAG, ">>> Check for location based Reminders...");

        String selection = "accountId=? "
                + "AND locationData IS NOT NULL "
                + "AND deleted=0 "
                + "AND (repeatOption>0 OR lastCompletedDateTime IS NULL)";

        String[] args = new String[] {
                Long.toString(accountId),
        };

        String[] projection = new String[] {
                "_id",
        };

        ContentResolver resolver = getContentResolver();
        Cursor cursor = resolver.query(RemindersContract.RemindersTable.CONTENT_URI, projection, selection, args, null);
        if (cursor == null) {
            Logger.error(TAG, "null Cursor returned for query! No action taken.");
        } else {
            Logger.debug(TAG, "  found = " + cursor.getCount());

            // Only the row count matters: any match registers the receiver and none unregisters
            // it, while a null cursor leaves the current state.
            if (cursor.getCount() > 0) {
                // register receiver....
                registerReceiver(this);
            } else {
                unregisterReceiver(this);
            }

            cursor.close();
        }
    }

    private static class LocationReceiver extends BroadcastReceiver {
        public LocationReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug(TAG, "~~~ Received location -- action: " + intent.getAction());
            // Matched by suffix, so any prefix before .location.STICKY_LOCATION passes; the last
            // best location is sent back through startService, moving the geofence check onto the
            // worker thread.
            if (intent.getAction().endsWith(".location.STICKY_LOCATION")) {
                Location lastBest = intent.getParcelableExtra("last-best-location");

                if (lastBest != null) {
                    Logger.debug(TAG, "   Location: " + lastBest.toString());
                    dispatchLocation(context, lastBest);
                }
            }
        }
    }
}
