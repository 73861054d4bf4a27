/*
 * Loads JSON responses for a request URI from the HTTP cache provider or, failing that, the
 * network, and hands them to a ResultListener. load delivers cached rows young enough for the
 * caller; if none qualify, it starts a RequestTask and registers a one-shot observer on the URI.
 * On success the body is inserted into the provider, whose change notification fires the observer,
 * which re-queries the cache and delivers every cached row. On failure the listener is told to
 * cancel and the observer is dropped.
 */
package com.miritec.android.shared.httpcache;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Handler;

import com.miritec.android.shared.utils.L360Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

abstract public class ResponseLoader implements ResponseCallback {
    private ContentObserver observer;
    /**
     * A URI stays here from startRequest until onResponse or onError, and further requests for it
     * are dropped meanwhile.
     */
    private final Map<Uri, RequestTask> entries = new HashMap<>();
    protected boolean loaded = false;
    protected Context context;

    protected abstract Call<ResponseBody> createCall(Uri uri);

    private class CacheChangeObserver extends ContentObserver {
        private Uri uri;

        public CacheChangeObserver(Handler handler, Uri uri) {
            super(handler);
            this.uri = uri;
        }

        @Override
        public void onChange(boolean selfChange) {
            onChange(selfChange, null);
        }

        @SuppressLint("Override")
        @Override
        public void onChange(boolean selfChange, android.net.Uri uri) {
            //only run this once.
            context.getContentResolver().unregisterContentObserver(this);
            // Unregistering first and clearing the field makes this a single delivery and lets the
            // next load register a new observer.
            observer = null;

            ResultListener provider = getProvider();
            if (provider == null) return;

            // Queries with the stored request URI, not the notified one, which may be null or
            // carry the new row id; age 0 means every row is sent.
            Cursor c = queryCache(this.uri);
            if (c == null) return;
            try {
                sendCachedResponses(this.uri, c, false, 0);
            } finally {
                c.close();
            }
        }
    }

    public ResponseLoader(Context context) {
        this.context = context;
    }

    private boolean sendCachedResponses(
            Uri requestUri,
            Cursor c,
            boolean isLogout,
            long localCacheAge) {
        boolean hasLoaded = false;
        //see if initial results returned
        boolean hasMoved = c.moveToFirst();
        if (hasMoved) { //results returned
            List<JSONObject> jsonResponses = new ArrayList<>(8);
            long ts = 0;
            boolean reachedMax = false;
            // A non-positive age means no limit. Example: with 60000, a row written 30000 ms ago
            // is kept and one written 90000 ms ago is skipped.
            if (localCacheAge <= 0) localCacheAge = Long.MAX_VALUE;

            do {
                try {
                    int index = c.getColumnIndexOrThrow("timestamp");
                    ts = c.getLong(index);

                    index = c.getColumnIndexOrThrow("url");
                    String baseUrl = c.getString(index);

                    index = c.getColumnIndexOrThrow("response");
                    String msg = c.getString(index);

                    long cacheAge = System.currentTimeMillis() - ts;

                    if ((localCacheAge <= 0) || (cacheAge >= localCacheAge)) {
                        reachedMax = true; //entry too old, skip it
                        continue;
                    }
                    // A null or malformed body throws IllegalArgumentException, caught below, so
                    // that row is logged and skipped.
                    JSONObject json = parseJson(msg);
                    jsonResponses.add(json);
                } catch (IllegalArgumentException e) {
                    L360Log.logError("Retro-RequestsAsync", "sendResponseToHandler error", e);
                }
            } while (c.moveToNext());

            // False is returned only when rows were skipped as too old and none were kept; if rows
            // were dropped only for bad JSON, an empty array is still delivered and true returned.
            // Callers have already checked the listener for null.
            if (jsonResponses.isEmpty() && reachedMax) {
                String msg = "sendResponseToHandler: returning false (%d,%d)";
                L360Log.logError("Retro-RequestsAsync", String.format(msg, ts, localCacheAge));
                return false;
            }
            hasLoaded = true;
            ResultListener provider = getProvider();
            provider.deliver(requestUri, isLogout, jsonResponses.toArray(new JSONObject[0]));
        }
        return hasLoaded;
    }

    private JSONObject parseJson(String msg) {
        JSONObject json;
        if (msg == null) throw new IllegalArgumentException("Retro-RequestsAsync");
        try {
            json = new JSONObject(msg);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Retro-RequestsAsync", e);
        }
        return json;
    }

    /**
     * The provider matches this URI string against the url column exactly, or as a LIKE pattern if
     * it contains %.
     */
    protected Cursor queryCache(Uri requestUri) {
        return context.getContentResolver().query(
                requestUri,
                HttpResponseProvider.getColumns(),
                null, //where
                null, //args
                null);
    }

    protected boolean load(Uri requestUri, long localCacheAge, boolean isLogout) {
        boolean hasNetworkRequest = false;
        boolean hasCachedResponse = false;

        ResultListener provider = getProvider();
        // Without a listener nothing can be delivered or observed, so the fetch only fills the
        // cache and false is returned.
        if (provider == null) {
            if (!isLogout) {
                Call<ResponseBody> entry = createCall(requestUri);
                hasNetworkRequest = true;
                startRequest(requestUri, entry);
            }
            return false;
        }

        Cursor c = queryCache(requestUri);
        try {
            if (c == null) {
                L360Log.logError("Retro-RequestsAsync", "startQuery: null cursor ");
                throw new SQLException("Retro-RequestsAsync " + requestUri.toString());
            }
            // An age of 0 or less skips the cache entirely; a cache hit returns false since no
            // fetch is needed.
            if (localCacheAge > 0) {
                hasCachedResponse = sendCachedResponses(
                        requestUri,
                        c,
                        isLogout,
                        localCacheAge);
                if (hasCachedResponse) return false;
            }
            if (isLogout) {
                // A logout with no usable cache delivers a null array instead of fetching.
                provider.deliver(requestUri, true, null);
            } else {
                Call<ResponseBody> entry = createCall(requestUri);
                hasNetworkRequest = true;
                // The observer is registered before the request starts so the insert's
                // notification cannot be missed, and descendants are on so it sees the row-id URI
                // that insertRow notifies. While an observer for another URI is pending, none is
                // added for this one.
                if (observer == null) {
                    observer = new CacheChangeObserver(new Handler(), requestUri);
                    context.getContentResolver().registerContentObserver(
                            requestUri,
                            true,
                            observer);
                }
                startRequest(requestUri, entry);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return hasNetworkRequest;
    }

    /**
     * Unsynchronized, but within this class it is only called while startRequest holds the entries
     * lock.
     */
    private RequestTask getEntry(Uri uri) {
        return entries.get(uri);
    }

    public void removeEntry(Uri uri) {
        synchronized (entries) {
            entries.remove(uri);
        }
    }

    RequestTask addEntry(Uri uri, Call<ResponseBody> entry) {
        RequestTask task = new RequestTask(uri, entry, this);
        entries.put(uri, task);
        return task;
    }

    public void startRequest(Uri uri, Call<ResponseBody> entry) {
        synchronized (entries) {
            RequestTask task = getEntry(uri);
            if (task == null) {
                task = addEntry(uri, entry);
                Thread t = new Thread(task);
                t.start();
            }
        }
    }

    protected void deleteCache(Uri uri) {
        context.getContentResolver().delete(uri, null, null);
    }

    @Override
    public void onResponse(Uri uri, String response) {
        // The entry is removed before the insert, whose change notification reaches the observer
        // and triggers delivery.
        removeEntry(uri);
        ContentValues values = new ContentValues();
        values.put("timestamp", System.currentTimeMillis());
        values.put("url", uri.toString());
        values.put("response", response);
        context.getContentResolver().insert(uri, values);
    }

    @Override
    public void onError(Uri uri) {
        removeEntry(uri);
        ResultListener p = getProvider();
        if (p != null) {
            p.cancel(uri);
        }
        ContentObserver pending = observer;
        // Only an observer watching this same URI is removed; one waiting on another URI stays
        // registered.
        if (pending instanceof CacheChangeObserver
                && uri.equals(((CacheChangeObserver) pending).uri)) {
            context.getContentResolver().unregisterContentObserver(pending);
            observer = null;
        }
    }

    public abstract ResultListener getProvider();

    public interface ResultListener {
        /**
         * isLogout mirrors the load flag; response is null for a logout without usable cache.
         */
        void deliver(Uri uri, boolean isLogout, JSONObject[] response);

        void cancel(Uri uri);
    }
}
