package com.miritec.android.core.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.miritec.android.core.models.gson.Features;
import com.miritec.android.shared.utils.L360Log;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Manages network retries and availability monitoring.
 */
public class NetworkManager {

    private static String LOG_TAG = NetworkManager.class.getSimpleName();

    // Time in milliseconds after the last request at which an endpoint's status is reset
    public static final int RESET_ENDPOINT_STATUS_THRESHOLD = 10 * 60 * 1000; // 10 minutes
    // Threshold in milliseconds above which a response time is considered slow
    public static final int SLOW_RESPONSE_TIME_THRESHOLD = 3 * 1000; // 3 seconds
    // Debounce interval for publishing network status changes
    public static final int NETWORK_STATUS_DEBOUNCE_MS = 1 * 1000; // 1 seconds

    public enum Status {
        GREEN,
        YELLOW,
        RED
    }

    private Status networkStatus = Status.GREEN;
    private Context context;
    private ConnectivityChangeReceiver connectivityChangeReceiver;

    // HashMap of all endpoints to status for that endpoint
    Map<String, NetworkManager.EndpointStatus> endpointStatusMap = Collections.synchronizedMap(new HashMap<String, NetworkManager.EndpointStatus>());
    private RetryInterceptor retryInterceptor = new RetryInterceptor();
    private PublishSubject<Status> networkStatusPublishSubject = PublishSubject.create();

    public NetworkManager(Context context) {
        this.context = context;
    }

    public Status getNetworkStatus() {
        return networkStatus;
    }

    public Interceptor getInterceptor() {
        return retryInterceptor;
    }

    public Observable<Status> getNetworkStatusObservable() {
        // Emits the latest status only after NETWORK_STATUS_DEBOUNCE_MS passes without a new
        // value, so a burst of request results produces one update.
        return networkStatusPublishSubject.distinctUntilChanged().debounce(NETWORK_STATUS_DEBOUNCE_MS, TimeUnit.MILLISECONDS);
    }

    /**
     * Generates the endpoint key for a specific network endpoint.  Example for GET v3/me endpoint:
     * GET+/v3/me.  Example for POST v3/circles/:id -- POST+/v3/circles/:id
     *
     * @param request network request
     * @return Endpoint URL
     */
    private String constructEndpoint(Request request) {
        StringBuilder sb = new StringBuilder(request.method());
        sb.append("+");
        for (String segment : request.url().pathSegments()) {
            // Replace id-like segments (containing '-' or numeric) with :id
            if (segment.contains("-") || segment.matches("^-?\\d+$")) {
                // Collapsing ids keeps one map entry per route instead of one per resource. For
                // example, GET /v3/circles/123/members becomes GET+/v3/circles/:id/members.
                segment = ":id";
            }
            sb.append("/").append(segment);
        }
        return sb.toString();
    }

    /**
     * Updates the counters of the given endpoint and recalculates the overall network status.
     *
     * @param url           endpoint url
     * @param response      network response
     * @param startTime     timestamp of the request
     * @param requestTime   time it took for request to complete
     * @param networkError  exception if any
     */
    private void updateStatus(String url, Response response, long startTime, long requestTime, Exception networkError) {
        // Consider response success only if it exists, is successful, and there were no network errors
        boolean success = (response != null && response.isSuccessful() && networkError == null);
        NetworkManager.EndpointStatus endpointStatus = endpointStatusMap.get(url);
        if (endpointStatus == null) {
            endpointStatus = new NetworkManager.EndpointStatus(url, success, startTime, (int)requestTime);
            endpointStatusMap.put(url, endpointStatus);
        } else {
            endpointStatus.update(success, startTime, (int)requestTime);
        }
        // A failed request still counts as connected when the device reports a live network. Only
        // failures while offline push the overall status to RED.
        boolean connected = (success || hasConnection(context));
        updateNetworkStatus(connected);
        String logMessage = "" + url + ": " + endpointStatus.toString();
    }

    /**
     * Sets the overall status and publishes it on every call, even when the value has not changed.
     */
    private void updateNetworkStatus(boolean connected) {
        String logMessage;
        int count = 0;
        logMessage = "Overall connected state: " + connected;
        synchronized (endpointStatusMap) {
            for (NetworkManager.EndpointStatus status : endpointStatusMap.values()) {
                // When disconnected, every endpoint is reset to GREEN and nothing is counted.
                if (!connected) {
                    status.resetStatus();
                    continue;
                }
                // Only when connected do stale statuses expire and YELLOW or RED endpoints get
                // counted.
                status.resetExpiredStatus();
                switch (status.status) {
                    case YELLOW:
                    case RED:
                        ++count;
                        break;
                }
            }
        }
        if (!connected) {
            // Disconnected always means RED, whatever the per-endpoint counts are.
            networkStatus = Status.RED;
        } else {
            switch (count) {
                case 0:
                    networkStatus = Status.GREEN;
                    break;
                case 1:
                    networkStatus =  Status.YELLOW;
                    break;
                default:
                    networkStatus = Status.RED;
                    break;
            }
        }
        networkStatusPublishSubject.onNext(networkStatus);
    }


    private boolean hasConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        boolean connected = (networkInfo != null && networkInfo.isConnectedOrConnecting());
        // The receiver is registered lazily, the first time no connection is seen. After that,
        // connectivity broadcasts re-evaluate the status even with no requests in flight.
        if (!connected) {
            registerReceiverForConnectivityEvents();
        }
        return connected;
    }

    private synchronized void registerReceiverForConnectivityEvents() {
        // The null check keeps the receiver registered at most once.
        if (connectivityChangeReceiver == null) {
            connectivityChangeReceiver = new ConnectivityChangeReceiver();
            try {
                context.registerReceiver(connectivityChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            } catch (Exception e) {
                L360Log.logError(LOG_TAG, "Error registering CONNECTIVITY_ACTION broadcast receiver");
            }
        }
    }

    private void unregisterReceiverForConnectivityEvents() {
        if (connectivityChangeReceiver != null) {
            try {
                context.unregisterReceiver(connectivityChangeReceiver);
            } catch (Exception e) {
                L360Log.logError(LOG_TAG, "Error unregistering CONNECTIVITY_ACTION broadcast receiver");
            }
            // Cleared even when unregistering throws, so a later call to register creates a fresh
            // receiver.
            connectivityChangeReceiver = null;
        }
    }

    /**
     * Broadcast receiver for receiving Connectivity events.
     */
    public class ConnectivityChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    String logMessage = "Connection change - key [" + key + "]: " + extras.get(key);
                }
            }
            // Uses the broadcast's context to re-check connectivity.
            updateNetworkStatus(hasConnection(context));
        }
    }

    /** Interceptor for retrying network requests. */
    class RetryInterceptor implements Interceptor {
        // Runs the request with the retry strategy of its endpoint and records the outcome
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            // nanoTime measures the duration because it is monotonic. The recorded timestamp uses
            // wall-clock time because resetExpiredStatus compares it with currentTimeMillis.
            long beginTimestamp = System.nanoTime();
            Request request = chain.request();
            String url = constructEndpoint(request);
            NetworkManager.RetryStrategy retryStrategy = strategyForEndpoint(url);

            Response response = null;
            Exception error = null;
            try {
                response = retryStrategy.doStrategy(chain);
                return response;
            } catch (Exception e) {
                error = e;
                L360Log.logError(LOG_TAG, "Request failed:", e);
                // intercept may only throw IOException, so the checked RetryException is wrapped.
                throw new IOException(e);
            } finally {
                long duration = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - beginTimestamp);
                updateStatus(url, response, System.currentTimeMillis(), duration, error);
            }
        }

        private RetryStrategy strategyForEndpoint(String endpoint) {
            // Return strategy with no retries if retry feature is disabled
            if (!Features.isEnabledForActiveCircle(context, "networkRequestRetry")) {
                // With the feature off, each request gets a single attempt and no retries.
                return new NetworkManager.RetryStrategy(0, 0, 0);
            }
            // Use the endpoint's last known status, defaulting to GREEN
            NetworkManager.Status status = Status.GREEN;
            NetworkManager.EndpointStatus endpointStatus = endpointStatusMap.get(endpoint);
            if (endpointStatus != null) {
                status = endpointStatus.status;
            }
            // RED, like any other status not listed, gets a single attempt.
            switch (status) {
                case YELLOW:
                    return new NetworkManager.RetryStrategy(1, 5000, 1);
                case GREEN:
                    return new NetworkManager.RetryStrategy(3, 1000, 2);
                default:
                    return new NetworkManager.RetryStrategy(0, 0, 0);
            }
        }
    }

    /** Encapsulates a set of retry parameters. */
    private class RetryStrategy {
        private int numRetries;
        private int delayMillis;
        private int backoffExponent;

        public RetryStrategy(int numRetries, int delayMillis, int backoffExponent) {
            this.numRetries = numRetries;
            this.delayMillis = delayMillis;
            this.backoffExponent = backoffExponent;
        }

        /**
         * Throws RetryException when the last attempt fails, when a failure happens with no active
         * connection, or when the wait between attempts is interrupted.
         */
        public Response doStrategy(Interceptor.Chain chain) throws RetryException {
            Response response = null;
            // Initial request plus any retries
            Request request = chain.request();

            // Makes numRetries + 1 attempts and stops at the first response. With zero retries
            // there is exactly one attempt.
            for (int i = 1; i <= (numRetries + 1); i++) {
                try {
                    response = chain.proceed(request);
                    break;
                } catch (Exception e) {
                    // Don't retry when there is no active network connection
                    if(!hasConnection(context)){
                        if (request != null) {
                            L360Log.logError(LOG_TAG, request.url() + " error", e);
                        }
                        throw new RetryException(e);
                    }
                    // The last attempt rethrows instead of sleeping.
                    if (i >= (numRetries + 1)) {
                        if (request != null) {
                            L360Log.logError(LOG_TAG, request.url() + " error", e);
                        }
                        throw new RetryException(e);
                    }

                    // The delay before retry i is i^backoffExponent * delayMillis. GREEN (3, 1000,
                    // 2) waits 1000, 4000 and 9000 ms; YELLOW (1, 5000, 1) waits 5000 ms once.
                    double factor = Math.pow((double)i, (double)backoffExponent);
                    long retryDelay = (long)factor * delayMillis;

                    String logMessage = "Retry delay #" + i + ": " + retryDelay + " ms";
                    try {
                        // Blocks the thread running the interceptor for the whole delay.
                        Thread.sleep(retryDelay);
                    } catch (InterruptedException interruptedException) {
                        if (request != null) {
                            L360Log.logError(LOG_TAG, request.url() + " error", e);
                        }
                        throw new RetryException(interruptedException);
                    }
                }
            }
            return response;
        }
    }

    public static class RetryException extends Exception {
        public RetryException(Throwable throwable) {
            super(throwable);
        }
    }

    /**
     * Keeps track of network stats such as request count, number of errors, average response times and current status.
     */
    static class EndpointStatus {
        String url;
        int numRequests;
        int numErrors;
        long lastRequestTs;
        int avgDuration;
        Status status = Status.GREEN;

        EndpointStatus(String url, boolean success, long requestTimestamp, int requestTime) {
            this.url = url;
            update(success, requestTimestamp, requestTime);
        }

        synchronized void update(boolean success, long requestTs, int requestDurationMs) {
            // Status reflects only the latest request, not the error count or the average.
            status = updateStatus(success, requestDurationMs);
            if (!success) {
                ++numErrors;
            }
            // Running integer mean. It reads numRequests before the increment below, so the two
            // lines must stay in this order. For example, 2 requests averaging 100 ms plus one of
            // 400 ms gives (200 + 400) / 3 = 200.
            avgDuration = (numRequests * avgDuration + requestDurationMs) / (numRequests + 1);
            ++numRequests;
            lastRequestTs = requestTs;
        }

        /** Reset the status of this endpoint to initial state. */
        void resetStatus() {
            status = Status.GREEN;
        }

        /**
         * Reset the status of this endpoint only if the last request in this endpoint occurred more than a certain
         * number of minutes ago.
         */
        void resetExpiredStatus() {
            // An endpoint last hit at time t resets once now >= t + 600000 ms.
            if (lastRequestTs + RESET_ENDPOINT_STATUS_THRESHOLD <= System.currentTimeMillis()) {
                resetStatus();
            }
        }

        private Status updateStatus(boolean success, int durationMillis) {
            Status s = Status.GREEN;
            if (success) {
                // Exactly 3000 ms is still GREEN, while 3001 ms is YELLOW.
                if (durationMillis > SLOW_RESPONSE_TIME_THRESHOLD) {
                    s = Status.YELLOW;
                }
            } else {
                s = Status.RED;
            }
            return s;
        }

        @Override
        public String toString() {
            Date date = new Date();
            date.setTime(lastRequestTs);
            // hh with a gives a 12-hour clock. SimpleDateFormat is not thread-safe, so a new one
            // is made on each call.
            String formattedDate = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a z").format(date);
            return String.format("{ status: %s, numRequests: %d, numErrors: %d, avgDuration: %d ms, lastRequestTs: %s }",
                    status,
                    numRequests,
                    numErrors,
                    avgDuration,
                    formattedDate);
        }
    }
}
