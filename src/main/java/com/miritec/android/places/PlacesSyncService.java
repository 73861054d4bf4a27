/*
 * Runs place and alert syncing for one circle as queued background work. The static enqueue
 * methods pack an action and the circle id, plus either a force flag or a result receiver, into an
 * intent; onHandleWork picks the job from the action and does nothing while offline. A places sync
 * refreshes the circle's geofences, replaces the stored places, and reports 1 or 0 through the
 * receiver to the caller's SyncCallback. An alerts sync pushes each locally changed alert row,
 * then pulls every alert for the circle at most once a day unless forced.
 */
package com.miritec.android.places;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.PlaceAlertSettings;
import com.miritec.android.core.models.gson.Places;
import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.places.data.models.PlaceInfo;
import com.miritec.android.shared.ActionIntentFactory;
import com.miritec.android.shared.utils.ApiStatusCode;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.FileLoggerApi;
import com.miritec.utils360.UsageTracker;
import com.miritec.utils360.error_handling.Preconditions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class PlacesSyncService extends JobIntentService {
    /**
     * Action and extra keys carry the canonical class name as a prefix, which keeps them apart
     * from keys used by other components.
     */
    private static final String SYNC_PLACES_ACTION = PlacesSyncService.class.getCanonicalName() +
            ".ACTION_SYNC_PLACES";

    private static final String SYNC_ALERTS_ACTION = PlacesSyncService.class.getCanonicalName() +
            ".ACTION_SYNC_ALERTS";

    private static final String CIRCLE_ID_EXTRA = PlacesSyncService.class.getCanonicalName() +
            ".EXTRA_CIRCLE_ID";

    private static final String FORCE_EXTRA = PlacesSyncService.class.getCanonicalName() +
            ".EXTRA_FORCE";

    private static final String RESULT_RECEIVER_EXTRA = PlacesSyncService.class
            .getCanonicalName() + ".EXTRA_RESULT_RECEIVER";

    /**
     * Runs on the thread that called enqueueSyncPlaces, through the handler of
     * PlacesSyncResultReceiver.
     */
    public interface SyncCallback {
        void onSuccess();
        void onFailure();
    }

    /**
     * This method schedules places syncing for the given circle.
     *
     * @param context    context to send a intent
     * @param circleId   id of circle where places should be synced
     * @param callback   optional callback notified about the sync result
     */

    public static void enqueueSyncPlaces(Context context, String circleId, SyncCallback callback) {
        // A missing context or circle id is reported through Preconditions.fail, and nothing is
        // queued.
        if (context == null || TextUtils.isEmpty(circleId)) {
            Preconditions.fail();
            return;
        }

        FileLoggerApi.logMessage(context, "PlacesSyncService", "enqueue sync places job");
        
        Intent intent = ActionIntentFactory.createIntent(context, SYNC_PLACES_ACTION);
        intent.putExtra(CIRCLE_ID_EXTRA, circleId);

        if (callback != null) {
            // The receiver's Handler binds to the calling thread's Looper, so the caller needs a
            // Looper thread, and results come back on that thread.
            intent.putExtra(RESULT_RECEIVER_EXTRA, new PlacesSyncResultReceiver(callback));
        }

        // Both actions use job id 15, since JobIntentService expects one job id per service class.
        PlacesSyncService.enqueueWork(context, PlacesSyncService.class, 15, intent);
    }

    /**
     * This method schedules alerts sync
     *  @param context  context to send a intent
     * @param circleId id of circle where alerts should be synced
     * @param force    defines whether we should sync alerts ignoring internal interval
     */
    public static void enqueueSyncAlerts(Context context, String circleId, boolean force) {
        if (context == null || TextUtils.isEmpty(circleId)) {
            Preconditions.fail();
            return;
        }

        FileLoggerApi.logMessage(context, "PlacesSyncService", "enqueue sync alerts job");

        Intent intent = ActionIntentFactory.createIntent(context, SYNC_ALERTS_ACTION);
        intent.putExtra(CIRCLE_ID_EXTRA, circleId);
        intent.putExtra(FORCE_EXTRA, force);

        PlacesSyncService.enqueueWork(context, PlacesSyncService.class, 15, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        final String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }

        FileLoggerApi.logMessage(this, "PlacesSyncService", "onHandleWork:" + action);
        // Work is dropped while offline, and a waiting SyncCallback then gets neither result.
        if (!AndroidUtils.isNetworkConnected(this)) {
            return;
        }

        if (action.endsWith(SYNC_PLACES_ACTION)) {
            final String circleId = intent.getStringExtra(CIRCLE_ID_EXTRA);
            final ResultReceiver receiver = intent.getParcelableExtra(RESULT_RECEIVER_EXTRA);
            if (!TextUtils.isEmpty(circleId)) {
                syncPlaces(circleId, receiver);
            }
        } else if (action.endsWith(SYNC_ALERTS_ACTION)) {
            final String circleId = intent.getStringExtra(CIRCLE_ID_EXTRA);
            final boolean force = intent.getBooleanExtra(FORCE_EXTRA, false);
            if (!TextUtils.isEmpty(circleId)) {
                syncAlerts(circleId, force);
            }
        }
    }

    /**
     * Failures here are swallowed and do not change the result the places sync reports; the circle
     * is updated only if it is already stored locally and the body is non-null.
     */
    private void syncGeofences(String circleId) {
        Response<Places> response = null;
        try {
            response = Life360Platform.getInterface(this).getGeofences(circleId).execute();
        } catch (IOException ignore) {
        }

        if (response == null || !response.isSuccessful()) {
            return;
        }
        Circle circle = CirclesManager.getInstance(this).getCircle(circleId);
        Places places = response.body();

        if (circle != null && places != null) {
            circle.setPlaces(places);
            CirclesManager.getInstance(this).updateCircle(circle);
        }
    }

    private void syncPlaces(String circleId, ResultReceiver receiver) {
        // Runs before the places request, whatever its outcome.
        syncGeofences(circleId);

        Response<com.miritec.android.places.data.models.Places> response = null;
        try {
            response = Life360Platform.getInterface(this).getPlaces(circleId).execute();
        } catch (IOException ignore) {
        }

        if (response == null || !response.isSuccessful()) {
            notifyFailure(receiver);
            return;
        }

        com.miritec.android.places.data.models.Places places = response.body();
        // A missing body or a missing list is reported as failure.
        if (places == null || places.places == null) {
            notifyFailure(receiver);
            return;
        } else if (places.places.size() == 0) {
            //  Even that there are no places loaded we will keep stored places until next
            //  successful call
            notifySuccess(receiver);
            return;
        }

        final List<ContentValues> filteredContentValues = new ArrayList<>();
        for (PlaceInfo placeInfo : places.places) {
            // Null entries are skipped, and each remaining place is converted with the circle id
            // attached.
            if (placeInfo == null) {
                continue;
            }

            filteredContentValues.add(placeInfo.toContentValues(circleId));
        }

        // Success is reported only when replacePlaces returns a positive count.
        if (PlacesProvider.replacePlaces(this, filteredContentValues.toArray(
                new ContentValues[filteredContentValues.size()])) > 0) {
            notifySuccess(receiver);
        } else {
            notifyFailure(receiver);
        }
    }

    /**
     * Codes 1 and 0 must match the checks in PlacesSyncResultReceiver.onReceiveResult; no result
     * bundle is sent.
     */
    private void notifySuccess(ResultReceiver receiver) {
        if (receiver != null) {
            receiver.send(1, null);
        }
    }

    private void notifyFailure(ResultReceiver receiver) {
        if (receiver != null) {
            receiver.send(0, null);
        }
    }

    private void syncAlerts(String circleId, boolean force) {
        //  Push local alerts
        Cursor cursor = getContentResolver().query(
                PlacesProvider.alertUri,
                new String[] {
                        "_id",
                        "circle_id",
                        "member_id",
                        "place_id",
                        "arrives",
                        "leaves"
                },
                "dirty = 1",
                null,
                null);

        // Every dirty row is pushed with its own request before the pull below; rows whose push
        // fails stay dirty for the next run.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                final long id = cursor.getLong(cursor
                        .getColumnIndex("_id"));
                final String alertCircleId = cursor.getString(cursor
                        .getColumnIndex("circle_id"));
                final String memberId = cursor.getString(cursor
                        .getColumnIndex("member_id"));
                final PlaceAlertSettings.AlertSettings settings = PlaceAlertSettings
                        .AlertSettings.fromCursor(cursor);

                pushAlert(id, alertCircleId, memberId, settings);
            }
            cursor.close();
        }

        //  Pull alerts at most once a day unless forced
        UsageTracker usageTracker = UsageTracker.getInstance(this);
        // The last pull time is kept per circle under this key, and the 86400000 ms window means a
        // pull at 09:00 blocks unforced pulls until 09:00 the next day.
        String displayKey = PlacesSyncService.class.getSimpleName() + "_" + circleId;
        if (force || usageTracker.getSessionDisplayTime(displayKey) +
                86400000L <= System.currentTimeMillis()) {

            final PlaceAlertSettings placeAlertSettings = fetchAlertSettings(circleId);
            if (placeAlertSettings != null) {
                final ContentValues[] contentValues = placeAlertSettings
                        .toContentValuesArray(circleId);
                // Nothing is written when the server returns no settings.
                if (contentValues != null && contentValues.length > 0) {
                    getContentResolver().bulkInsert(PlacesProvider.alertUri, contentValues);
                }
            }
            // Recorded after every attempt, even when the fetch returned nothing, so a failed pull
            // also waits a day unless forced.
            usageTracker.recordDisplay(displayKey);
        }
    }

    private void pushAlert(final long id, final String circleId, final String memberId,
            final PlaceAlertSettings.AlertSettings settings) {
        // A row with null settings is logged and skipped, and it stays dirty.
        Preconditions.logIfNull(settings);
        if (settings == null) {
            return;
        }

        final Map<String, String> queryMap = new HashMap<>();
        // The keys form a one-element alerts array, with the booleans sent as 1 or 0.
        queryMap.put("alerts[0][memberId]", memberId);
        queryMap.put("alerts[0][arrives]", String.valueOf(settings.arrives ? 1 : 0));
        queryMap.put("alerts[0][leaves]", String.valueOf(settings.leaves ? 1 : 0));

        Response<ResponseBody> response;
        try {
            response = Life360Platform.getInterface(this).putPlaceAlerts(circleId,
                    settings.placeId, queryMap).execute();
        } catch (IOException ignore) {
            // After a network error the row stays dirty and is pushed again on the next alerts
            // sync.
            return;
        }

        // Success clears the dirty flag, an unauthorized or forbidden status deletes the local
        // row, and any other error leaves it dirty.
        if (response.isSuccessful()) {
            markAlertClean(id, settings);
        } else if (ApiStatusCode.UNAUTHORIZED.equals(ApiStatusCode.fromHttpCode(
                    response.code()))
                ||
                   ApiStatusCode.FORBIDDEN.equals(ApiStatusCode.fromHttpCode(
                    response.code()))) {
            deleteAlert(id);
        }
    }

    private void markAlertClean(long id, PlaceAlertSettings.AlertSettings settings) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("dirty", false);
        // Matching arrives and leaves as well as _id means a row whose flags changed after it was
        // read does not match here and stays dirty for the next push.
        getContentResolver().update(
                PlacesProvider.alertUri,
                contentValues,
                "_id = ? AND arrives = ? AND leaves = ? ",
                new String[] {
                        String.valueOf(id),
                        settings.arrives ? "1" : "0",
                        settings.leaves ? "1" : "0",
                }
        );
    }

    private void deleteAlert(long id) {
        getContentResolver().delete(
                PlacesProvider.alertUri,
                "_id = ?",
                new String[] {
                        String.valueOf(id)
                }
        );
    }

    /**
     * Returns null after a network error or an unsuccessful response, and syncAlerts then stores
     * nothing.
     */
    private PlaceAlertSettings fetchAlertSettings(String circleId) {
        Response<PlaceAlertSettings> response;
        try {
            response = Life360Platform.getInterface(this).getAllPlaceAlerts(circleId).execute();
        } catch (IOException ignore) {
            return null;
        }

        return response.isSuccessful() ? response.body() : null;
    }

    @SuppressLint("ParcelCreator")
    private static class PlacesSyncResultReceiver extends ResultReceiver {
        private SyncCallback callback;

        public PlacesSyncResultReceiver(SyncCallback callback) {
            super(new Handler());
            this.callback = callback;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Only codes 0 and 1 reach the callback; any other code is ignored.
            if (resultCode == 0) {
                callback.onFailure();
            } else if (resultCode == 1) {
                callback.onSuccess();
            }
        }
    }
}
