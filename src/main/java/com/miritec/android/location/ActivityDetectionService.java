/*
 * Stores recognized physical activities in a local database and uploads them to the platform in
 * batches. The static onActivityResult filters a recognition result, stops the detector, and
 * starts this service with three extras: the activity name, its elapsed-realtime timestamp and a
 * JSON list of probable activities. On the IntentService worker thread, onHandleIntent either
 * merges a repeat of the latest activity into its row or inserts a new row. It then either uploads
 * every stored row at once or sets an alarm whose broadcast goes to
 * ActivityDetectionUploadScheduler. The last successful send time is kept in a private preferences
 * file.
 */
package com.miritec.android.location;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.location.batching.LocationUtils;
import com.miritec.android.shared.ActionIntentFactory;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.utils360.error_handling.Life360SilentException;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ActivityDetectionService extends IntentService {

    public static final String SHARED_PREF_FILE = "ActivityDetectionServicePrefFile";
    /**
     * Wall-clock milliseconds of the last successful upload. It defaults to 0 when unset, so the
     * first check in onHandleIntent always uploads.
     */
    public static final String PREF_LAST_TIME_PHYSICAL_ACTIVITY_SENT = "PREF_LAST_TIME_PHYSICAL_ACTIVITY_SENT";
    public static final String TAG = "ActivityDetectionService";

    public static final String EXTRA_NEW_SAMPLED_TIMESTAMP = "EXTRA_NEW_SAMPLED_TIMESTAMP";
    public static final String EXTRA_NEW_ACTIVITY_NAME = "EXTRA_NEW_ACTIVITY_NAME";
    /**
     * onActivityResult writes all three extras, and onHandleIntent returns without storing or
     * uploading if any one of them is missing.
     */
    public static final String EXTRA_NEW_ACTIVITIES = "EXTRA_NEW_ACTIVITIES";

    // Minimum confidence (0-100) in order to send to server
    private static final int MIN_CONFIDENCE_TO_UPDATE = 75;

    /**
     * Opened in onCreate and closed in onDestroy. It is used only by onHandleIntent and the upload
     * helpers that it calls, all on the worker thread.
     */
    private ActivityDetectionDbHelper database;

    /**
     * Creates an IntentService.
     */
    public ActivityDetectionService() {
        super(null);
    }

    /**
     * Posts the JSON batch synchronously with execute, which works only because this runs on the
     * worker thread. Rows are deleted only after a successful response, and only up to
     * readUpToBootTime, so rows stored after the read survive. After a failed response or an
     * IOException every row is kept and is sent again on the next upload.
     */
    private void sendActivities(String data, long readUpToBootTime) {
        if (TextUtils.isEmpty(data)) {
            L360Log.error(TAG, "Data is empty! Aborting transaction with platform side");
            return;
        }
        try {
            Call<?> call;

            call = Life360Platform.getInterfaceNoLocationData(this).sendPhysicalActivities(data);
            final Response<?> response = call.execute();

            if (response.isSuccessful()) {
                // delete sync'ed records
                database.deleteOlderThan(readUpToBootTime);

                // cancel alarm since we've just uploaded data recently
                AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                // The same PendingIntent that createUploadIntent builds for scheduleUpload is
                // cancelled here, so a pending retry alarm does not fire right after a successful
                // send.
                am.cancel(createUploadIntent());

                // update last sync timestamp
                SharedPreferences prefs = getSharedPreferences(SHARED_PREF_FILE, Context.MODE_PRIVATE);
                prefs.edit().putLong(PREF_LAST_TIME_PHYSICAL_ACTIVITY_SENT,
                        System.currentTimeMillis()).apply();
            } else {
                L360Log.error(TAG,
                        "Could not send batch. " + response.errorBody().string());
            }
        } catch (IOException e) {
            Life360SilentException.report(e);
        }
    }

    /**
     * Converts the wall-clock gap to the last send time into an elapsed-realtime trigger. For
     * example, if the last send time is 5000 ms ahead of now, the alarm fires 5000 ms after the
     * current elapsedRealtime. It is called only when now is not past that time, so the gap is
     * zero or positive.
     */
    private void scheduleUpload(long lastTimePhysicalActivitySent) {
        long foregroundThreshold = lastTimePhysicalActivitySent + 0L;
        long currentTime = System.currentTimeMillis();
        long displacement = foregroundThreshold - currentTime;

        // use diff time and time after boot to avoid problems with system clock
        long triggerTime = SystemClock.elapsedRealtime() + displacement;

        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, createUploadIntent());
    }

    /**
     * Uses the same explicit intent and request code 0 every time, so each call refers to one
     * PendingIntent. Setting the alarm and cancelling it therefore act on the same entry.
     */
    private PendingIntent createUploadIntent() {
        Intent intent = new Intent(this, ActivityDetectionUploadScheduler.class);
        intent.setPackage(getPackageName());
        return PendingIntent.getBroadcast(this, 0, intent, 0);
    }

    private void uploadPending(long lastTimePhysicalActivitySent) {
        int SQLITE_ROWS = 0;
        JSONArray activities = new JSONArray();
        // The cutoff is taken once, before reading. Reading and the later deletion therefore use
        // the same bound, and rows added meanwhile are neither sent nor deleted.
        long readUpToBootTime = SystemClock.elapsedRealtime();
        try {
            // If this throws, SQLITE_ROWS stays 0 and no send is attempted.
            SQLITE_ROWS = database.readActivities(activities, readUpToBootTime);
        } catch (JSONException e) {
            Life360SilentException.report(e);
        }

        String data = activities.toString();
        if (!TextUtils.isEmpty(data) && SQLITE_ROWS != 0) {
            sendActivities(data, readUpToBootTime);
        }
    }

    /**
     * Produces {"activities":[{"type":name,"confidence":n},...]} with one entry per probable
     * activity, in list order. An empty list yields an empty array.
     */
    private static JSONObject buildActivitiesJson(List<DetectedActivity> probableActivities) throws JSONException {
        final JSONArray actArray = new JSONArray();
        final JSONObject result = new JSONObject();
        for (DetectedActivity activity : probableActivities) {
            JSONObject obj = new JSONObject();
            obj.put("type", LocationUtils.getActivityName(activity.getType()));
            obj.put("confidence", activity.getConfidence());
            actArray.put(obj);
        }
        result.put("activities", actArray);
        return result;
    }

    /**
     * Called with a recognition result from outside the service. Null context or result is
     * ignored.
     */
    public static void onActivityResult(Context context, ActivityRecognitionResult result) {
        if (context == null || result == null) {
            return;
        }

        // Get the most probable activity associated with the current state of the
        // device. Each activity is associated with a confidence level, which is an int between
        // 0 and 100.
        DetectedActivity mostProbableActivity = result.getMostProbableActivity();
        int activity = mostProbableActivity.getType();

        // Only notify ActivityDetectionService if most probably activity is different than
        // TILTING (5) or UNKNOWN (4) with high confidence.
        if (activity == DetectedActivity.TILTING || activity == DetectedActivity.UNKNOWN ||
                mostProbableActivity.getConfidence() < MIN_CONFIDENCE_TO_UPDATE) {
            return;
        }

        // Stop checking for activity
        ActivityDetector.getInstance(context).stop();
        // The detector is stopped and its alarm cancelled as soon as a confident result arrives,
        // before the result is handed to the service.
        ActivityDetector.getInstance(context).cancelAlarm();

        Intent newActivityIntent = ActionIntentFactory.createIntent(context,
                ".CustomIntent.ACTION_STORE_ACTIVITY_DETECTION");
        newActivityIntent.putExtra(EXTRA_NEW_ACTIVITY_NAME, LocationUtils.getActivityName(activity));
        // The timestamp is in elapsed-realtime milliseconds, the same clock that uploadPending
        // uses as its read and delete cutoff.
        newActivityIntent.putExtra(EXTRA_NEW_SAMPLED_TIMESTAMP, result.getElapsedRealtimeMillis());

        // Get the list of the probable activities associated with the current state of the
        // device. Each activity is associated with a confidence level, which is an int between
        // 0 and 100.
        List<DetectedActivity> probableActivities = result.getProbableActivities();
        JSONObject activitiesJson = null;

        try {
            activitiesJson = buildActivitiesJson(probableActivities);
        } catch (JSONException e) {
            Life360SilentException.report(e);
        }

        // If building the JSON failed, the extra is left out, and onHandleIntent then drops the
        // sample entirely.
        if (activitiesJson != null) {
            newActivityIntent.putExtra(EXTRA_NEW_ACTIVITIES, activitiesJson.toString());
        }
        context.startService(newActivityIntent);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        database = new ActivityDetectionDbHelper(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if(database != null) {
            database.close();
        }
    }

    /**
     * Called from a worker thread to store a detected activity and upload pending ones.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        // Intents with any other action skip storage and go straight to the upload check.
        if (intent.getAction() != null
                && intent.getAction().endsWith(".CustomIntent.ACTION_STORE_ACTIVITY_DETECTION")) {

            String newMostProbableActivity;
            long sampledBootTimestamp;
            JSONObject activitiesJson = null;

            if(intent.hasExtra(EXTRA_NEW_ACTIVITY_NAME)){
                newMostProbableActivity = intent.getStringExtra(EXTRA_NEW_ACTIVITY_NAME);
            } else {
                return;
            }

            if(intent.hasExtra(EXTRA_NEW_SAMPLED_TIMESTAMP)){
                sampledBootTimestamp = intent.getLongExtra(EXTRA_NEW_SAMPLED_TIMESTAMP, 0);
            } else {
                return;
            }

            // Get the list of probable activities associated with the current state of the
            // device. Each activity is associated with a confidence level, which is an int between
            // 0 and 100.
            if(intent.hasExtra(EXTRA_NEW_ACTIVITIES)){
                try {
                    activitiesJson = new JSONObject(intent.getStringExtra(EXTRA_NEW_ACTIVITIES));
                } catch (JSONException e) {
                    // On a parse failure activitiesJson stays null and is still passed to the
                    // database below.
                    Life360SilentException.report(e);
                }
            } else {
                return;
            }

            // Check what was the most recently most probable activity.
            String mostRecentActivity = "";
            try {
                // If this throws, mostRecentActivity stays empty, so the sample is inserted as a
                // new row.
                mostRecentActivity = database.getLatestActivityName();
            } catch (JSONException e) {
                Life360SilentException.report(e);
            }

            // if device was doing the same activity before, we only need to update its info
            if(!TextUtils.isEmpty(mostRecentActivity) && newMostProbableActivity.equals(mostRecentActivity)){
                database.updateLatest(activitiesJson, newMostProbableActivity, sampledBootTimestamp);
            } else {
                database.insertActivity(activitiesJson, newMostProbableActivity, sampledBootTimestamp);
            }
        }

        SharedPreferences prefs = getSharedPreferences(SHARED_PREF_FILE, Context.MODE_PRIVATE);
        long lastTimePhysicalActivitySent = prefs.getLong(PREF_LAST_TIME_PHYSICAL_ACTIVITY_SENT, 0);

        long currentTime = System.currentTimeMillis();

        // Uploads whenever the wall clock is past the last send time. Otherwise, for example after
        // the clock was set back so that it is at or behind that time, an alarm is scheduled for
        // the gap instead.
        if(currentTime > lastTimePhysicalActivitySent + 0L) {
            uploadPending(lastTimePhysicalActivitySent);
        } else {
            scheduleUpload(lastTimePhysicalActivitySent);
        }
    }
}
