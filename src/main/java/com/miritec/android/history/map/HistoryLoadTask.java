/*
 * Loads one member's history for a single local day, while the calling thread blocks until the
 * result arrives. loadRecords works out the day offset and finds the circle, waiting once for
 * circles to load if it is missing. It then posts a HistoryLoader request to the UI thread and
 * waits on resultReady until onHistoryLoaded or onLoadFinished signals it. The loader callbacks
 * write loadedRecords, and the waiting thread reads it after the signal. Returned records are
 * sorted, reversed and given stop numbers.
 */
package com.miritec.android.history.map;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.history.HistoryLoader;
import com.miritec.android.history.HistoryRecord;
import com.miritec.android.shared.ui.ProgressDialogTask;
import com.miritec.utils360.error_handling.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A task that loads history records from the data source.
 */
public class HistoryLoadTask extends ProgressDialogTask implements HistoryLoader.HistoryListener {
    /**
     * Serves as both the "result arrived" flag and the monitor that the waiting thread and the
     * loader callbacks synchronize on.
     */
    private final AtomicBoolean resultReady = new AtomicBoolean(false);
    private final Activity activity;
    private final Context appContext;
    private final HistoryLoader historyLoader;
    private final String memberId;
    private final Date date;

    private List<HistoryRecord> loadedRecords;
    /**
     * Local calendar days from today to the requested date: 0 is today, -1 is yesterday.
     */
    private int dayOffset;
    private boolean fetchRequired;
    private String circleId;

    public HistoryLoadTask(FragmentActivity activity, ProgressDialogTask.TaskListener<List<HistoryRecord>> listener, String circleId, String memberId, Date date) {
        super(activity, listener);

        Preconditions.checkNotNull(activity);
        Preconditions.checkNotNull(date);
        Preconditions.checkFalse(TextUtils.isEmpty(memberId));
        Preconditions.checkFalse(TextUtils.isEmpty(circleId));

        appContext = activity.getApplicationContext();
        historyLoader = new HistoryLoader(activity, this);
        this.activity = activity;
        this.circleId = circleId;
        this.date = (date != null) ? (Date) date.clone() : null;
        this.memberId = memberId;
    }



    /**
     * Returns null with an error set when the circle can't be found, and null when fetchRequired
     * is set. Otherwise it returns a list, which is empty when no records came back. For example,
     * a date two local days back gives dayOffset -2. Without skuOneMonthHistory this makes
     * fetchRequired true, so the method waits for circles and returns null.
     */
    protected List<HistoryRecord> loadRecords(Void... params) {

        dayOffset = HistoryDates.daysUntil(date);
        Circle circle = findCircle();

        if (circle != null) {
            boolean enabled = Features.isEnabled(activity, "skuOneMonthHistory", circle.getId());
            fetchRequired = !enabled && (dayOffset < -1);

            if (fetchRequired) {
                UpdateService.waitForAllCircles(activity);

                if (enabled) {
                    fetchRequired = false;
                }
            }

            if (!fetchRequired) {

                      // The load is posted to the UI thread, and this thread waits below for a
                      // callback to set resultReady.
                      activity.runOnUiThread(new Runnable() {
                @Override
                public void run() { historyLoader.loadDay(circle.getId(), memberId, dayOffset); }
            });

                // Wait for results
                try {
                    synchronized (resultReady) {
                        // The flag is checked under the lock, so a callback that finishes before
                        // the wait starts is not missed. There is a single check rather than a
                        // loop.
                        if (!resultReady.get()) {
                            resultReady.wait();
                        }
                    }
                } catch (InterruptedException e) {

                    // Continue anyways
                }

                // After sorting and reversing, non-transit records are numbered 1, 2, 3 in list
                // order, and transit records keep their score. For example, [stop, transit, stop]
                // gets scores 1, unchanged, 2.
                if (loadedRecords != null) {
                    Collections.sort(loadedRecords);
                    Collections.reverse(loadedRecords);
                    int i = 0;
                    for (HistoryRecord r : loadedRecords) {
                        if (!r.isInTransit()) {
                            r.setScore(++i);
                        }
                    }
                } else {
                    loadedRecords = new ArrayList<HistoryRecord>();
                }
            } else {
                loadedRecords = null;
            }
        } else {
            setError(new Exception(appContext.getString(R.string.error_loading_alert)));
            return null;
        }

        return loadedRecords;
    }

    /**
     * Tries the cached circle first, and after one wait for all circles to load, tries once more;
     * it may still return null.
     */
    private Circle findCircle() {


        CirclesManager manager = CirclesManager.getInstance(activity);
        Circle circle = manager.getCircle(circleId);

        // If the circle is not found, wait for the circles to load and try again.
        if (circle == null) {
            UpdateService.waitForAllCircles(activity);
            circle = manager.getCircle(circleId);
        }

        return circle;
    }

    @Override
    protected Object doInBackground(Object[] args) {
        return loadRecords();
    }

    @Override
    public void onHistoryLoaded(List<HistoryRecord> loadedRecords) {
        // The records are stored before the flag is set and waiters are notified, so the woken
        // thread sees them.
        this.loadedRecords = loadedRecords;
        synchronized (resultReady) {
            resultReady.set(true);
            resultReady.notifyAll();
        }
    }

    @Override
    public void onLoadFinished() {
        // Clears loadedRecords and releases the waiter. If this runs after onHistoryLoaded, the
        // stored records are dropped and loadRecords returns an empty list.
        loadedRecords = null;

        synchronized (resultReady) {
            resultReady.set(true);
            resultReady.notifyAll();
        }
    }
}
