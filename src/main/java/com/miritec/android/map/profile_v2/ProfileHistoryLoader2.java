package com.miritec.android.map.profile_v2;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.miritec.android.core.models.gson.DrivesFromHistory;
import com.miritec.android.core.models.gson.DrivesFromHistory.Drive;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.history.HistoryApiClient;
import com.miritec.android.history.HistoryLoader;
import com.miritec.android.history.HistoryRecord;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.MetricsApi;
import com.miritec.utils360.error_handling.Preconditions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Response;

/**
 * Class for fetching history records of a member. Loads starting from a day offset and going back a number of days
 * into the history, then builds profile records from them.
 */
public class ProfileHistoryLoader2 extends AsyncTask<Void, Void, List<ProfileRecord>> implements HistoryLoader.HistoryListener {
    /**
     * Both the class name and this tag are used for error logging.
     */
    private final static String LOG_TAG = ProfileHistoryLoader2.class.getSimpleName();

    /**
     * Called from onPostExecute. dayOffset is the value after the loop, one day past the oldest
     * day requested: a start of 0 with 3 days reports -3. interrupted is true if a load was
     * aborted.
     */
    public interface ProfileLoadListener {
        void onRecordsLoaded(String memberId, String circleId, int dayOffset, List<ProfileRecord> results, boolean interrupted);
    }

    private final Activity activity;
    private final HistoryLoader historyFetcher;
    private final String memberId;

    private int dayOffset;      // 0 for today, -1 for yesterday etc
    private int remainingDays; // how many days of history to load

    private String circleId;
    private ProfileLoadListener listener;
    /**
     * Serves as both the ready flag and the monitor. The flag lets the worker skip waiting when
     * the callback has already fired.
     */
    private final AtomicBoolean resultReady = new AtomicBoolean(false);
    private List<HistoryRecord> results;
    /**
     * Set by onLoadFinished or by a thread interrupt while waiting. It stops the day loop and is
     * passed on to the listener.
     */
    private boolean interrupted; // set to true if async activity told us we got aborted
    private HistoryApiClient historyApi;

    /**
     * Loads history records from day offset for a number of days into the past.
     *
     * @param dayOffset     0 for today, -1 for yesterday and so on
     * @param remainingDays how many days of history to load
     */
    public ProfileHistoryLoader2(final FragmentActivity activity, final String circleId, final String memberId, int dayOffset, int remainingDays, final ProfileLoadListener newValuesListener) {
        Preconditions.checkNotNull(activity);
        Preconditions.checkFalse(TextUtils.isEmpty(memberId));
        Preconditions.checkFalse(TextUtils.isEmpty(circleId));
        Preconditions.checkNotNull(newValuesListener);
        // At least one day must be requested, and the start offset must be today or earlier.
        Preconditions.checkTrue(remainingDays > 0);
        Preconditions.checkTrue(dayOffset <= 0);

        this.historyFetcher = new HistoryLoader(activity, this);
        this.activity = activity;
        this.circleId = circleId;
        this.dayOffset = dayOffset;
        this.memberId = memberId;
        this.remainingDays = remainingDays;
        this.listener = newValuesListener;
        this.historyApi = new HistoryApiClient(activity);
    }

    @Override
    protected List<ProfileRecord> doInBackground(Void... voids) {
        String logMessage = "load history request for " + dayOffset;
        // Without the one-month feature, a start of -3 or older makes no request and returns an
        // empty list. The days on the way back are not checked.
        boolean skip30Day = !Features.isEnabled(activity, "skuOneMonthHistory", circleId) && dayOffset <= -3;

        // request history
        if (skip30Day) {
            // older days need the one-month history feature
        } else {
            List<HistoryRecord> historyData = fetchDayHistory(circleId, dayOffset);
            logMessage = "got " + historyData.size();

            // The first day counts toward remainingDays. Each pass steps one day further back.
            remainingDays--;
            dayOffset--;

            // and so on as long as we have loaded for remaining days
            while (remainingDays > 0) {
                logMessage = "loading " + dayOffset + " day history";
                List<HistoryRecord> tempData = fetchDayHistory(circleId, dayOffset);
                // On abort, the days gathered so far are still built into profiles.
                if (interrupted) {
                    break;
                } else if (tempData != null && !tempData.isEmpty()) {
                    logMessage = "got " + tempData.size();

                    // drop the first record of the next day if it is the last record of the current one
                    HistoryRecord lastOfCurr = historyData.isEmpty() ? null : historyData.get(historyData.size() - 1);
                    HistoryRecord firstOfNext = tempData.get(0);

                    // see if it's that same record we keep getting at response boundaries ...
                    if (firstOfNext.equals(lastOfCurr)) {
                        tempData.remove(0);
                    }

                    historyData.addAll(tempData);
                }

                remainingDays--;
                dayOffset--;
            }

            // create profile records
            Map<String, Drive> drivesByTripId = null;
            // Drives are only fetched for qualified apps. Otherwise buildProfiles gets a null map.
            if (Features.isDBQualifiedApp(activity))
                drivesByTripId = fetchDrivesByTripId(historyData);

            return ProfileRecord.buildProfiles(activity, historyData, drivesByTripId);
        }

        // return empty history
        return new ArrayList<>(0);
    }

    // called to get map of drives
    Map<String, Drive> fetchDrivesByTripId(List<HistoryRecord> historyData) {
        // get trip ids from history
        boolean hasTripIds = false;
        // Returns null when there is no history, no record has a trip id, the request throws or
        // fails, or the body has no drives.
        if (historyData != null) {
            for (HistoryRecord h : historyData) {
                if (!TextUtils.isEmpty(h.getTripId())) {
                    hasTripIds = true;
                    break;
                }
            }
        }

        // fetch drives if we have trip ids
        DrivesFromHistory dfh = null;
        if (hasTripIds) {
            // The range runs from the last record's start to the first record's end. Both are
            // divided by 1000 with integer division, so 1999 becomes 1.
            long issuedAt = historyData.get(0).getEndTime() / 1000L;
            long startTime = historyData.get(historyData.size() - 1).getStartTime() / 1000L;

            try {
                Response<DrivesFromHistory> response = historyApi
                    .getApi()
                    .getUserDrives(circleId, memberId, startTime, issuedAt)
                    .execute();

                // A non-2xx response is treated like no drives. An IOException is only logged.
                dfh = response.isSuccessful() ? response.body() : null;
            } catch (IOException e) {
                L360Log.logError(LOG_TAG, e.getMessage(), e);
            }
        }

        // create map of drives by trip id
        if (dfh != null && dfh.drives != null) {
            Map<String, Drive> drivesByTripId;

            // sort drives by start time
            List<Drive> items = dfh.drives;
            Collections.sort(items, new Comparator<Drive>() {
                @Override
                public int compare(Drive d1, Drive d2) {
                    return Long.compare(d1.getStartTime(), d2.getStartTime());
                }
            });

            // build drives by id map (and check for any potential splitting points)
            drivesByTripId = new HashMap<>(items.size());
            Drive previous = null;

            for (Drive d : items) {
                if (previous != null) {
                    // The metric value is this difference divided by 60, truncated: 540 gives 9.
                    long timeBetweenDrives = d.getStartTime() - previous.getEndTime();
                    if (timeBetweenDrives <= 600) {
                        MetricsApi.trackEvent(activity, "split-trip", "split_time", timeBetweenDrives / 60L);
                    }
                }

                // If two drives share a tripId, the one sorted later by start time stays in the
                // map.
                drivesByTripId.put(d.tripId, d);
                previous = d;
            }

            return drivesByTripId;
        }

        return null;
    }

    /**
     * Blocks the calling thread until a history callback arrives. It must run off the UI thread,
     * because the load is posted to the UI thread.
     */
    private List<HistoryRecord> fetchDayHistory(final String circleId, final int dayOffset) {
        // results and the flag are reset before the load is posted, so a previous day's data or
        // signal cannot release this wait.
        results = new ArrayList<>(0);
        resultReady.set(false);

        // load on ui thread
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                historyFetcher.loadDay(circleId, memberId, dayOffset);
            }
        });

        // this blocks doInBackground()
        // wait for data to return
        try {
            synchronized (resultReady) {
                // Checked under the lock, so a callback that fires before wait() is not missed.
                if (!resultReady.get())
                    resultReady.wait();
            }
        } catch (InterruptedException e) {
            // The load may still be running. results is whatever was last assigned.
            interrupted = true;
        }

        // sort
        if (!results.isEmpty())
            Collections.sort(results);

        // return
        return results;
    }

    @Override
    public void onHistoryLoaded(List<HistoryRecord> newItems) {
        // Null becomes an empty list, so callers can call size() without a check.
        results = newItems == null ? new ArrayList<HistoryRecord>() : newItems;

        synchronized (resultReady) {
            resultReady.set(true);
            resultReady.notifyAll();
        }
    }

    @Override
    public void onLoadFinished() {
        // Treated as an abort: the current day returns empty and the day loop stops.
        interrupted = true;
        results = new ArrayList<>();

        // unblock worker thread from waiting in fetchDayHistory()
        synchronized (resultReady) {
            resultReady.set(true);
            resultReady.notifyAll();
        }
    }

    @Override
    protected void onPostExecute(List<ProfileRecord> profiles) {
        deliverResult(profiles);
    }

    protected void deliverResult(List<ProfileRecord> profiles) {
        // dont deliver result if this got canceled
        if (isCancelled()) {
            L360Log.logError(LOG_TAG, "Ignoring as this got canceled");
        } else {
            listener.onRecordsLoaded(memberId, circleId, dayOffset, profiles, interrupted);
        }
    }
}
