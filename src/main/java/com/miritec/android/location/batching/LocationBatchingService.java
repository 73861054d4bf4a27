/*
 * Queues each new location header to a background worker, saves it, then uploads all stored points
 * as one JSON batch and deletes that batch locally only after a successful server response.
 * Callers use the static enqueue method, which packs the header and sampling time into an intent.
 * Intents are handled one at a time on the worker thread, so the save, read, send and delete steps
 * run in sequence. The database helper lives from onCreate to onDestroy.
 */
package com.miritec.android.location.batching;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.location.database.FilteredPointsDbHelper;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.utils360.error_handling.Life360SilentException;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IntentService that stores location headers in the database and uploads them to the server in batches.
 */
public class LocationBatchingService extends IntentService {

    private static final String TAG = "LocationBatchingService";

    /**
     * Set in onCreate, which runs before any intent is handled, so onHandleIntent uses it without
     * a null check.
     */
    private FilteredPointsDbHelper database;

    public LocationBatchingService() {
        super(TAG);
    }

    /**
     * Starts LocationBatchingService to process a new location header.
     */
    public static void enqueueLocationBatch(Context context, HashMap<String, String> locationHeader, long samplingTime) {
        Intent actionIntent = new Intent(context, LocationBatchingService.class);
        actionIntent.putExtra("EXTRA_LOCATION_HEADER", locationHeader);
        actionIntent.putExtra("EXTRA_SAMPLING_TIME", samplingTime);
        // The package prefix scopes the action to this app; onHandleIntent matches only the
        // suffix.
        actionIntent.setAction(context.getPackageName() + ".LocationBatchingService.ACTION_PROCESS_LOCATION");
        context.startService(actionIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onHandleIntent(Intent intent) {

        if (intent == null || intent.getAction() == null) {
            return;
        }

        if (intent.getAction().endsWith(".LocationBatchingService.ACTION_PROCESS_LOCATION")) {
            HashMap<String, String> headers = (HashMap<String, String>) intent
                    .getSerializableExtra("EXTRA_LOCATION_HEADER");
            // A missing extra yields -1, which is passed to the save call unchanged.
            long samplingTime = intent.getLongExtra("EXTRA_SAMPLING_TIME", -1);
            // Save the locations to database
            database.saveFilteredPoints(headers, samplingTime);
            // Get the batch of stored locations
            FilteredPointsDbHelper.FilteredPointsResult filteredPointsResult = database.getFilteredPoints();
            // Nothing is uploaded; the header saved above stays stored for a later run.
            if (filteredPointsResult == null) {
                L360Log.logError(TAG, "LocationBatchObject is null");
                return;
            }
            // The JSON array of locations and the id range of the batch
            JSONArray locations = filteredPointsResult.userContexts;
            // These two values bound the rows later removed by deleteRange.
            long locationStartId = filteredPointsResult.oldestTime;
            long locationEndId = filteredPointsResult.newestTime;
            JSONObject payload = new JSONObject();
            long sentTime = System.currentTimeMillis();
            // Each put is guarded on its own, so one failure is reported without stopping the
            // other key or the send.
            try {
                payload.put("sent_time_ms", sentTime);
            } catch (JSONException e) {
                Life360SilentException.report(e);
            }

            try {
                payload.put("locations", locations);
            } catch (JSONException e) {
                Life360SilentException.report(e);
            }

            try {
                // execute() blocks this worker thread; on a failed response or IOException the
                // rows stay stored and nothing is retried here.
                if (Life360Platform.getInterface(this)
                        .sendLocationBatch(payload.toString()).execute().isSuccessful()) {
                    // Remove this chunk of data from the database
                    database.deleteRange(locationStartId, locationEndId);
                }
            } catch (IOException e) {
                Life360SilentException.report(e);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        database =
                new FilteredPointsDbHelper(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (database != null) {
            database.close();
        }
    }
}
