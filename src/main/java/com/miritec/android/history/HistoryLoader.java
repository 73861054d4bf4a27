/*
 * Fetches one day of a member's location history through ResponseLoader using content URIs, and
 * keeps parsed days in an in-memory cache keyed by start-of-day millis. loadDay serves a complete
 * cached day straight to the listener, or else issues a load. Responses come back through
 * loaderCallbacks into onHistoryResponse, which parses the JSON into the day's HistoryRecordDay.
 * It then either requests more data, using the day's refresh time or its gap at the start of the
 * day, or delivers the merged records. Follow-up requests use the circle and user ids stored by
 * the latest loadDay call.
 */
package com.miritec.android.history;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.miritec.android.history.requests.HistoryRequestProvider;
import com.miritec.android.shared.httpcache.ResponseLoader;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.TimeFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Uses {@link ResponseLoader} to coordinate background history data retrieval.
 */
public class HistoryLoader extends ResponseLoader {

    private HistoryListener listener;
    /**
     * Maps the start-of-day timestamp to that day's accumulated records; it is cleared whenever
     * loadDay sees a different user.
     */
    private HashMap<Long, HistoryRecordDay> dayCache;
    private String userId;
    private String circleId;
    private boolean refreshPending = false;

    /**
     * Listener for consumers of loaded history data.
     */
    public interface HistoryListener {
        void onHistoryLoaded(List<HistoryRecord> list);
        void onLoadFinished();
    }

    public HistoryLoader(Context context, HistoryListener listener) {
        super(context);
        this.listener = listener;
        dayCache = new HashMap<>();
    }

    public HistoryLoader(Context context) {
        this(context, null);
    }

    public void setListener(HistoryListener listener) {
        this.listener = listener;
    }

    /**
     * Returns false when a cached day satisfied the listener directly; otherwise returns what load
     * reports for the new request. A cached day counts as complete only when a listener is set,
     * the day has records, it needs no refresh and it has no gap at its start.
     */
    public boolean loadDay(String circleId, String userId, int dayOffset) {
        if (!TextUtils.equals(this.userId, userId)) {
            dayCache.clear();
            fetchHistory(this.circleId, this.userId);
            this.userId = userId;
        } else if (refreshPending) {
            fetchHistory(this.circleId, this.userId);
            refreshPending = false;
        }
        this.circleId = circleId;

        long startOfDay = TimeFormatter.startOfDayMillis(dayOffset);
        HistoryRecordDay dayRecord = dayCache.get(startOfDay);
        if (null != dayRecord) {
            List<HistoryRecord> list = dayRecord.getRecords();
            if ((null != listener)
                    && (null != list)
                    && !list.isEmpty()) {
                long refreshTime = dayRecord.getRefreshTime();
                long missingStart = dayRecord.getMissingStart();
                if ((refreshTime == 0) && (missingStart == 0)) {
                    String message = "showHistoryForDay: calling handler for " + startOfDay + ", " + list.size();
                    listener.onHistoryLoaded(list);
                    return false;
                }
            }
        } else {
            // The empty day is cached before the request goes out, because onHistoryResponse drops
            // any response whose day is no longer in the cache.
            dayRecord = new HistoryRecordDay(dayOffset);
            dayCache.put(startOfDay, dayRecord);
        }

        // dayId carries the start-of-day millis that onHistoryResponse parses back to find the
        // cached day.
        String uriString = HistoryRequestProvider.buildContentUri(context) +
                "/hist_by_time" + "?" +
                "circleId" + "=" + circleId +
                '&' + "userId" + "=" + userId +
                '&' + "dayId" + "=" + startOfDay;
        Uri uri = Uri.parse(uriString);

        uri.toString();

        return load(uri, getRetryDelay(startOfDay), true);
    }

    /**
     * Today (offset 0) is retried after one minute and any other day after one day.
     */
    private long getRetryDelay(long startOfDay) {
        if (startOfDay == TimeFormatter.startOfDayMillis(0)) {
            return DateUtils.MINUTE_IN_MILLIS;
        }
        return DateUtils.DAY_IN_MILLIS;
    }

    /**
     * Builds the hist_by_time URI with only the non-empty ids and deletes any cached response for
     * it. With both ids set the query is ?circleId=…&userId=…; with neither it has no query at
     * all.
     */
    private void fetchHistory(String circleId, String userId) {
        String uriString = HistoryRequestProvider.buildContentUri(context) + "/" + "hist_by_time";
        StringBuilder queryParams = new StringBuilder();
        if (!TextUtils.isEmpty(circleId)) {
            queryParams.append('?');
            queryParams.append("circleId");
            queryParams.append('=');
            queryParams.append(circleId);
        }
        if (!TextUtils.isEmpty(userId)) {
            if (queryParams.length() > 0) {
                queryParams.append('&');
            } else {
                queryParams.append('?');
            }
            queryParams.append("userId");
            queryParams.append('=');
            queryParams.append(userId);
        }
        Uri uri = Uri.parse(uriString + queryParams);
        deleteCache(uri);
    }

    /**
     * Handles one delivered response, for a cached or network result, whose URI names its day
     * through dayId.
     */
    private void onHistoryResponse(Uri uri, boolean fromNetwork, JSONObject[] data) {
        // An empty cached result ends the load at once with an empty list.
        if ( (null != listener)
                && !fromNetwork
                && (null == data || 0 == data.length)) {
            listener.onHistoryLoaded(new ArrayList<HistoryRecord>(0));
            return;
        }
        long dayId;
        try {
            // A missing or non-numeric dayId deletes the stored row and, for network results only,
            // requests the URI again with no delay.
            dayId = Long.parseLong(uri.getQueryParameter("dayId"));
        } catch (NumberFormatException e) {
            L360Log.logError("Retro-HistoryRequestsAsync", "readHistory: unreadable dayId", e);
            context.getContentResolver().delete(uri, null, null);
            if (fromNetwork) {
                load(uri, 0, false);
            }
            return;
        }
        long retryDelay = getRetryDelay(dayId);
        HistoryRecordDay dayRecord = dayCache.get(dayId);
        if (null == dayRecord) {
            // The cache was cleared for a new user while this load was in flight.
            return;
        }
        int i = 0;
        while (null != data && i < data.length) {
            try {
                // Each JSON object is parsed and clipped to the day's bounds. A parse failure
                // deletes the stored row and, for a network result, reloads it; records already
                // added stay in the day.
                dayRecord.addRecords(HistoryJsonParser.parseRecords(data[i], dayRecord.getDayStart(), dayRecord.getDayEnd()));
                i++;
            } catch (JSONException e) {
                L360Log.logError("Retro-HistoryRequestsAsync", "readHistory", e);
                context.getContentResolver().delete(uri, null, null);
                if (fromNetwork) {
                    load(uri, 0, false);
                }
                return;
            }
        }

        long refreshTime = dayRecord.getRefreshTime();
        // A network result for a day whose refresh time is set is fetched again from that time.
        // The time parameter is in seconds, so 1,700,000,000,000 ms is sent as 1,700,000,000.
        if (fromNetwork && refreshTime > 0) {
            String uriString = HistoryRequestProvider.buildContentUri(context) +
                    "/hist_by_time" + "?" +
                    "circleId" + "=" + circleId +
                    '&' + "userId" + "=" + userId +
                    '&' + "time" + "=" + (int) (refreshTime / 1_000) +
                    '&' + "dayId" + "=" + dayId;
            Uri requestUri = Uri.parse(uriString);
            requestUri.toString();
            load(requestUri, retryDelay, false);
        } else {
            long missingStart = dayRecord.getMissingStart();
            // A gap at the start of the day is requested from its first known record.
            // lastFetchTime keeps the same gap start from being requested twice in a row.
            if ((missingStart > 0)
                    && (missingStart != dayRecord.getLastFetchTime())) {
                String uriString = HistoryRequestProvider.buildContentUri(context) +
                        "/hist_by_time" + "?" +
                        "circleId" + "=" + circleId + '&' + "userId" + "=" + userId +
                        '&' + "time" + "=" + (int) (missingStart / 1_000) +
                        '&' + "dayId" + "=" + dayId;
                Uri requestUri = Uri.parse(uriString);
                requestUri.toString();
                dayRecord.setLastFetchTime(missingStart);
                load(requestUri, retryDelay, false);
            } else {
                // With nothing left to request, the listener gets every record merged for the day.
                if (null != listener) {
                    listener.onHistoryLoaded(dayRecord.getRecords());
                }
            }
        }
    }

    private ResultListener loaderCallbacks = new ResultListener() {
        @Override
        public void deliver(Uri uri, boolean fromNetwork, JSONObject[] data) {
            onHistoryResponse(uri, fromNetwork, data);
        }

        @Override
        public void cancel(Uri uri) {
            if (null != listener) {
                listener.onLoadFinished();
            }
        }
    };

    @Override
    public ResultListener getProvider() {
        return loaderCallbacks;
    }

    @Override
    protected Call<ResponseBody> createCall(Uri uri) {
        // Builds the Retrofit call for each content URI the loader resolves over the network.
        return HistoryRequestProvider.buildHistoryCall(context, uri);
    }

}
