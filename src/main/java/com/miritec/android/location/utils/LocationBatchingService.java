/*
 * Uploads buffered location points in the background. Callers pass a location header and sampling
 * time to sendBatch, which starts the service. onHandleIntent stores that point with
 * FilteredPointsDbHelper, reads back the pending batch, wraps it in JSON with the send time and
 * posts it through the platform interface. The sent time range is deleted only when the response
 * is successful. The helper is opened in onCreate and closed in onDestroy, so all intents handled
 * in one run share it.
 */
package com.miritec.android.location.utils;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.location.database.FilteredPointsDbHelper;
import com.miritec.android.shared.utils.AppLog;
import com.miritec.android.shared.utils.Life360SilentException;
import com.miritec.android.shared.utils.Logger;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationBatchingService extends IntentService {

    /**
     * Extra keys written by sendBatch and read by onHandleIntent; the two must match.
     */
    private static final String EXTRA_SAMPLING_TIME = "EXTRA_SAMPLING_TIME";
    private static final String EXTRA_LOCATION_HEADER = "EXTRA_LOCATION_HEADER";

    private FilteredPointsDbHelper mBatcher;

    public LocationBatchingService() {
        super("LocationBatchingService");
    }

    public static void sendBatch(Context context, HashMap<String, String> locationHeader, long samplingTime){
        Intent i = new Intent(context, LocationBatchingService.class);
        i.putExtra(EXTRA_LOCATION_HEADER, locationHeader);
        i.putExtra(EXTRA_SAMPLING_TIME, samplingTime);
        // The package name prefix plus this suffix is what onHandleIntent checks for, so only
        // intents built here get processed.
        i.setAction(context.getPackageName() + ".LocationBatchingService.ACTION_PROCESS_LOCATION");
        context.startService(i);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onHandleIntent(Intent intent) {
        // Intents that are null, have no action, or carry any other action are dropped before
        // anything is stored.
        if (intent == null || intent.getAction() == null ||
            !intent.getAction().endsWith(".LocationBatchingService.ACTION_PROCESS_LOCATION")) {
            return;
        }
        HashMap<String,String> locationHeader = (HashMap<String,String>) intent.getSerializableExtra(EXTRA_LOCATION_HEADER);
        // A missing extra yields -1, which is still passed on to saveFilteredPoints.
        long time = intent.getLongExtra(EXTRA_SAMPLING_TIME, -1);
        mBatcher.saveFilteredPoints(locationHeader, time);
        FilteredPointsDbHelper.FilteredPointsResult locationBatchObj = mBatcher.getFilteredPoints();
        // A null result means no batch is built; the point saved just above stays stored.
        if (locationBatchObj == null) {
            Logger.warn("LocationBatchingService", "LocationBatchObject is null");
            return;
        }
        JSONArray points = locationBatchObj.userContexts;
        // The oldest and newest times bound the batch and are reused as the range for deleteRange
        // after a successful send.
        long lowestID = locationBatchObj.oldestTime;
        long highestID = locationBatchObj.newestTime;
        long sendTimeMs = System.currentTimeMillis();
        JSONObject jsonObj = new JSONObject();
        // A JSON put failure is only reported, and the object is still sent with whatever it
        // holds.
        try {
            jsonObj.put("sent_time_ms", sendTimeMs);
            jsonObj.put("locations", points);
        } catch (JSONException e) {
            Life360SilentException.report(e);
        }
        String jsonStr = jsonObj.toString();
        try {
            // execute() runs the request synchronously, which is acceptable here because
            // onHandleIntent runs on the worker thread.
            if (Life360Platform.getInterface(this).sendLocationBatch(jsonStr).execute().isSuccessful()) {
                Logger.info("LocationBatchingService", "SUCCESSFULLY sent location batch");
                AppLog.log("LocationBatchingService", "SUCCESSFULLY sent location batch");
                // Rows are removed only after a successful response; on a failed response or an
                // IOException the points from lowestID to highestID stay in the store.
                mBatcher.deleteRange(lowestID, highestID);
            }
        } catch (IOException e) {
            Life360SilentException.report(e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before any intent is handled, so mBatcher is set by the time
        // onHandleIntent uses it.
        mBatcher = new FilteredPointsDbHelper(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the database helper once the service stops after its queue is drained.
        if (mBatcher != null) {
            mBatcher.close();
        }
    }

}
