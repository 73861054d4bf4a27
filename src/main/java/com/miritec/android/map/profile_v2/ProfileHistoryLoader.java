/*
 * Loads a member's location history for a circle on a background thread and turns it into
 * ProfileRecord items. loadHistory pages through the history API from the given start time toward
 * the until time, merging the pages and dropping the record that repeats at each page boundary. If
 * any record has a trip id, one extra call fetches the drives for that span and indexes them by
 * trip id. onPostExecute then hands the profiles, the earliest time covered and a failure flag to
 * the callback, with untilTime and loadFailed carried from the background steps into delivery.
 */
package com.miritec.android.map.profile_v2;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.miritec.android.core.models.gson.DrivesFromHistory;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.history.HistoryApiClient;
import com.miritec.android.history.HistoryJsonParser;
import com.miritec.android.history.HistoryRecord;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.MetricsApi;
import com.miritec.android.shared.utils.TimeFormatter;
import com.miritec.utils360.error_handling.Preconditions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ProfileHistoryLoader extends AsyncTask<Long, Void, List<ProfileRecord>> {

    private static final String TAG = "c";

    /**
     * The constructor requires a context, a callback, and non-empty circle and member ids, all
     * checked through Preconditions.
     */
    public ProfileHistoryLoader(Context context, String memberId, String circleId,
                                HistoryLoadCallback callback) {
        Preconditions.checkNotNull(context);
        Preconditions.checkFalse(TextUtils.isEmpty(circleId));
        Preconditions.checkFalse(TextUtils.isEmpty(memberId));
        Preconditions.checkNotNull(callback);

        this.context = context;
        this.memberId = memberId;
        this.circleId = circleId;
        this.callback = callback;
        this.historyClient = new HistoryApiClient(context);
    }

    public interface HistoryLoadCallback {
        void onHistoryLoaded(String circleId, String memberId, long loadedFromTime, List<ProfileRecord> profiles, boolean loadFailed);
    }

    /**
     * Only sets a flag that the paging loop checks before each request. The loop then stops,
     * clears the flag, and still builds profiles from the pages already fetched. This is separate
     * from AsyncTask's own cancel, which deliverResult checks.
     */
    public void cancel() {
        cancelRequested = true;
    }

    @Override
    protected List<ProfileRecord> doInBackground(Long... params) {
        return loadHistory(params);
    }

    /**
     * params[0] is the time to page from and params[1] the until time, both in milliseconds.
     */
    protected List<ProfileRecord> loadHistory(Long... params) {
        String msg = "load history request for " + params[0] + " till " + params[1];
        long startTime = params[0];
        untilTime = params[1];

        // Without the one-month-history feature for this member, a start time at or before
        // TimeFormatter.startOfDayMillis(-3) returns an empty list and sends no request.
        if (!Features.isEnabled(context, "skuOneMonthHistory", memberId) &&
                startTime <= TimeFormatter.startOfDayMillis(-3)) {
            return new ArrayList<>(0);
        }

        List<HistoryRecord> records = new ArrayList<>();

        // Each page is requested from startTime, which then becomes the start time of the last
        // record in that page. The loop ends once that is no longer after untilTime, on a failure,
        // on an empty page, or on a page that holds only the repeated record.
        while (untilTime < startTime) {
            if (cancelRequested) {
                cancelRequested = false;
                break;
            }
            msg = "requesting history from " + startTime;
            List<HistoryRecord> historyRecords = fetchHistoryPage(startTime);
            if (loadFailed) {
                break;
            }

            if (historyRecords == null || historyRecords.isEmpty()) {
                break;
            }

            msg = "got " + historyRecords.size();

            // A page requested from a record's start time can begin with that same record, so a
            // first record equal to the last one kept is dropped.
            HistoryRecord existingRecord = records.isEmpty() ? null : records.get(records.size() - 1);
            if (historyRecords.get(0).equals(existingRecord)) {
                historyRecords.remove(0);
            }

            if (historyRecords.isEmpty()) {
                break;
            }
            startTime = historyRecords.get(historyRecords.size() - 1).getStartTime();
            records.addAll(historyRecords);
        }

        Map<String, DrivesFromHistory.Drive> map = buildDriveMap(records);
        return ProfileRecord.buildProfiles(context, records, map);
    }

    /**
     * Returns null when no record has a trip id, when the drives call fails, or when it returns no
     * drives. Otherwise it maps each trip id to its drive.
     */
    private Map<String, DrivesFromHistory.Drive> buildDriveMap(List<HistoryRecord> records) {
        boolean hasDrives = false;
        if (records != null) {
            for (HistoryRecord record : records) {
                if (!TextUtils.isEmpty(record.getTripId())) {
                    hasDrives = true;
                    break;
                }
            }
        }

        DrivesFromHistory drivesData = null;

        if (hasDrives) {
            // The window runs from the last record's start to the first record's end, each divided
            // by 1000. records is non-empty here, because hasDrives is set only inside the loop
            // over records.
            long endTimeFilter = records.get(0).getEndTime() / 1000L;
            long startTimeFilter = records.get(records.size() - 1).getStartTime() / 1000L;
            Call<DrivesFromHistory> call = historyClient.getApi().getUserDrives(memberId, circleId, startTimeFilter, endTimeFilter);

            try {
                Response<DrivesFromHistory> response = call.execute();

                if (response.isSuccessful()) {
                    drivesData = response.body();
                }
            } catch (IOException e) {
                L360Log.logError(TAG, e.getMessage(), e);
            }
        }

        Map<String, DrivesFromHistory.Drive> tripsMap = null;

        if (drivesData != null && drivesData.drives != null) {
            List<DrivesFromHistory.Drive> drives = drivesData.drives;

            // Drives are sorted by ascending start time, so each one is compared below with the
            // drive just before it.
            Collections.sort(drives, new Comparator<DrivesFromHistory.Drive>() {

                @Override
                public int compare(DrivesFromHistory.Drive o1, DrivesFromHistory.Drive o2) {
                    if (o1.getStartTime() > o2.getStartTime()) {
                        return 1;
                    }
                    if (o1.getStartTime() < o2.getStartTime()) {
                        return -1;
                    }
                    return 0;
                }
            });

            tripsMap = new HashMap<>(drives.size());

            DrivesFromHistory.Drive lastDrive = null;
            for (DrivesFromHistory.Drive drive : drives) {
                if (lastDrive != null) {
                    // A gap of 600 or less between one drive's end and the next drive's start is
                    // logged as a split trip, with the gap divided by 60 as split_time. Example:
                    // an end at 1,000 and a next start at 1,300 give a gap of 300 and a split_time
                    // of 5. A later drive with the same trip id replaces an earlier one in the
                    // map.
                    long tripGap = drive.getStartTime() - lastDrive.getEndTime();
                    long tripGapMinutes = tripGap / 60;
                    if (tripGap <= 600) {
                        MetricsApi.trackEvent(context, "split-trip", "split_time", tripGapMinutes);
                    }
                }
                tripsMap.put(drive.tripId, drive);
                lastDrive = drive;
            }
        }
        return tripsMap;
    }

    private List<HistoryRecord> fetchHistoryPage(long startTime) {
        List<HistoryRecord> records = null;
        try {
            // startTime is sent divided by 1000. A parsed page is sorted in HistoryRecord's
            // natural order before it is returned.
            Call<ResponseBody> call = historyClient.getApi().getMemberHistory(memberId, circleId, startTime / 1000L);
            Response<ResponseBody> response = call.execute();
            if (response.isSuccessful()) {
                String responseBody = response.body().string();
                records = HistoryJsonParser.parseRecords(new JSONObject(responseBody), startTime, startTime);
            } else {
                // Api failed
                String error;
                if (response.errorBody() == null) {
                    error = "unknown";
                } else {
                    error = response.errorBody().string();
                }
                String msg = "Failed to fetch history error " + error;
                // An HTTP error returns null records and sets loadFailed, which stops paging.
                MetricsApi.trackAnswersEvent(context, "non-exception-error", "error", error);
                loadFailed = true;
            }

        } catch (IOException | JSONException e) {
            // A network or parse error also sets loadFailed and leaves records null.
            e.getMessage();
            loadFailed = true;
        }
        if (records != null && !records.isEmpty()) {
            Collections.sort(records);
        }
        return records;
    }

    @Override
    protected void onPostExecute(List<ProfileRecord> profileRecords) {
        deliverResult(profileRecords);
    }

    /**
     * Drops the result if the AsyncTask was cancelled or no callback is set. Otherwise untilTime
     * is lowered to the last profile's end time when that is earlier. Example: with untilTime
     * 1,000 and a last end of 1,500 it stays 1,000, but a last end of 800 makes it 800. The
     * callback receives this value as loadedFromTime.
     */
    protected void deliverResult(List<ProfileRecord> result) {
        if (isCancelled()) {
            String msg = "Ignoring as this got canceled";
            L360Log.logError(TAG, msg);
            return;
        }

        if (callback == null) {
            return;
        }

        if (result != null && !result.isEmpty()) {
            ProfileRecord profileRecord = result.get(result.size() - 1);
            long lastRecordTime = profileRecord.getEndTime();
            if (lastRecordTime < untilTime) {
                untilTime = lastRecordTime;
            }
        }

        callback.onHistoryLoaded(circleId, memberId, untilTime, result, loadFailed);
    }

    private String memberId;
    private final String circleId;
    /**
     * Lower time bound, taken from params[1] and possibly lowered in deliverResult.
     */
    private long untilTime;
    private boolean cancelRequested;
    /**
     * Set by fetchHistoryPage on any error and never cleared. It stops paging and is passed to the
     * callback.
     */
    private boolean loadFailed;
    private HistoryLoadCallback callback;
    private final Context context;
    private HistoryApiClient historyClient;
}
