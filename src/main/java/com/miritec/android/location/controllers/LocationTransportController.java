/*
 * Takes each filtered location sample on its own looper thread, decides whether it should be
 * uploaded, builds a JSON payload, Base64-encodes it and posts it through the location API. It
 * reports every outcome, success or failure, as a SendResult on the send-result stream. While a
 * non-bypassing send is in flight, a newer sample is parked in pendingSample. onSendResult then
 * either sends that parked sample or clears the in-flight state and releases the wake lock. The
 * send path pushes straight into sendResultSubject, and into postedSubject when batchLocations is
 * enabled, so getSendResults and getPostedLocations are expected to be called before samples start
 * flowing.
 */
package com.miritec.android.location.controllers;

import android.content.Context;
import android.os.Build;

import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;
import com.miritec.android.core.WakeLockWrapper;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.location.LocationPrefs;
import com.miritec.android.location.LooperThread;
import com.miritec.android.location.batching.LocationPayload;
import com.miritec.android.location.batching.LocationStrategyPair;
import com.miritec.android.location.batching.LocationUtils;
import com.miritec.android.location.database.LocationDao;
import com.miritec.android.location.network.LocationApiPlatform;
import com.miritec.android.location.network.SendResult;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.ApiErrorCounter;
import com.miritec.android.shared.utils.Base64Encoder;
import com.miritec.android.shared.utils.FileLoggerApi;
import com.miritec.android.shared.utils.MetricsApi;
import com.miritec.utils360.Clock;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes locations from the location outputs & performs a location send
 */
public class LocationTransportController extends LooperThread {

    /**
     * Held from the start of each send until onSendResult clears the in-flight state; it is
     * acquired with a 60-second timeout, so it also lapses on its own if no result ever arrives.
     */
    private WakeLockWrapper wakeLock;

    /**
     * Carries descriptions of errors from the incoming sample stream, and is the value returned by
     * observeLocations.
     */
    private PublishSubject<String> statusSubject;

    /**
     * Fed by onSendResult; createSendResults replaces it with a fresh subject, including after an
     * error.
     */
    private PublishSubject<SendResult> sendResultSubject;

    /**
     * The error-recovering view of sendResultSubject; getSendResults hands out a hidden wrapper of
     * it.
     */
    private Observable<SendResult> sendResultObservable;

    /**
     * Receives each built JSON payload, but only while the batchLocations feature is enabled for
     * any circle.
     */
    private PublishSubject<JSONObject> postedSubject;

    private Observable<JSONObject> postedObservable;

    /**
     * The single subscription to incoming samples; observeLocations replaces it and quitThread
     * disposes it.
     */
    private Disposable sendDisposable;
    private LocationDao locationStore;
    private LocationApiPlatform locationApi;
    /**
     * The latest throttled sample waiting behind the in-flight send; a newer arrival overwrites
     * it, so at most one sample waits.
     */
    private LocationStrategyPair pendingSample;
    /**
     * Non-null exactly while a send is in progress, and acts as the throttle flag checked in
     * handleSample.
     */
    private LocationStrategyPair sendingSample;

    LocationTransportController(Context context, LocationDao locationStore) {
        super(context, "TransportController");
        this.locationStore = locationStore;
        this.wakeLock = new WakeLockWrapper(context, "TransportController Wakelock", true);
        this.locationApi = new LocationApiPlatform(this.context);
        this.statusSubject = PublishSubject.create();
    }

    Observable<String> observeLocations(Observable<LocationStrategyPair> locations) {
        if (sendDisposable != null && !sendDisposable.isDisposed()) {
            sendDisposable.dispose();
        }
        // Samples are observed on this thread's looper, so handleSample, sendSample and the send
        // callbacks all run one at a time on one thread and share the sample fields without
        // locking.
        sendDisposable = locations.observeOn(AndroidSchedulers.from(getLooper()))
                .subscribe(sample -> handleSample(sample),
                   error -> reportError(error));
        return statusSubject;
    }

    /**
     * Applies three gates in order: the strategy must want a send, no unauthorized API error may
     * be recorded, and the sample must pass the throttle.
     */
    private void handleSample(LocationStrategyPair sample) throws Exception {
        if (!sample.strategy.shouldSend()) {
            String msg = sample + " does not require this locations to be sent. Ignoring";
            return;
        }
       if (ApiErrorCounter.hasUnauthorizedError(context)) {
           FileLoggerApi.logMessage(context, "TransportController", "Don't send location sample cause api error 401 Count=" + ApiErrorCounter.getUnauthorizedErrorCount(context));
           return;
       }
        String msg = "Received filtered location sample " + sample + " on " + Thread.currentThread().getName();
        // A strategy that bypasses the throttle sends even while another send is in flight;
        // otherwise the sample is parked, replacing any earlier parked one.
        if (!sample.strategy.isBypassingThrottle() && sendingSample != null) {
            this.pendingSample = sample;
            FileLoggerApi.logMessage(context, "TransportController", "queueing location as currently one is being sent and strategy requires we send sequentially");
            return;
        }
        // The sample being sent now supersedes anything parked.
        pendingSample = null;
        sendSample(sample);
    }

    private void reportError(Throwable throwable) throws Exception {
        statusSubject.onNext(LocationUtils.describeException(context, throwable));
    }

    Observable<SendResult> getSendResults() {
        if (this.sendResultObservable == null) {
            createSendResults();
        }
        return sendResultObservable.hide();
    }

    Observable<SendResult> createSendResults() {
        sendResultSubject = PublishSubject.create();
        // On error, the subject is logged and rebuilt and subscribers are switched to it; because
        // the fields are reassigned, later results go to the new subject.
        sendResultObservable = sendResultSubject.onErrorResumeNext((Function<Throwable, ObservableSource<SendResult>>) error -> resetSendResults(error));
        return sendResultObservable.hide();
    }

    private ObservableSource resetSendResults(Throwable error) throws Exception {
        FileLoggerApi.logMessage(context, "TransportController", "Resetting the send result observable due to " + error.getMessage());
        return createSendResults();
    }

    Observable<JSONObject> getPostedLocations() {
        if (postedObservable == null) {
            createPostedLocations();
        }
        return postedObservable.hide();
    }

    Observable<JSONObject> createPostedLocations() {
        postedSubject = PublishSubject.create();
        postedObservable = postedSubject.onErrorResumeNext((Function<Throwable, ObservableSource<JSONObject>>) error -> resetPostedLocations(error));
        return postedObservable.hide();
    }

    private ObservableSource resetPostedLocations(Throwable error) throws Exception {
        FileLoggerApi.logMessage(context, "TransportController", "Resetting the posted locations observable due to " + error.getMessage());
        return createPostedLocations();
    }

    @Override
    public void quitThread() {
        if (sendDisposable != null) {
            sendDisposable.dispose();
        }
        super.quitThread();
    }

    private void sendSample(LocationStrategyPair sample) {
        // Set before anything else so the throttle sees the send as in flight; the JSON-failure
        // path below also reports through onSendResult using this field.
        sendingSample = sample;
        wakeLock.acquireTimed(60000L);
        String lmode = sample.strategy.getKey();
        boolean isLargeTransferFeatureEnabled = Features.isEnabledForAnyCircle(context, "batchLocations");
        // The server time offset is used only when the feature is on and an offset is stored. For
        // example, with a stored offset of 1500, the payload is built with 1500 and the query
        // carries time_offset=1500. Otherwise the payload gets 0 and no query parameter is added.
        boolean isNetworkAllowed = isLargeTransferFeatureEnabled && LocationPrefs.hasServerTimeOffset(context);
        long timeOffset = isNetworkAllowed ? LocationPrefs.getServerTimeOffset(context) : 0L;
        JSONObject json;
        try {
            json = LocationPayload.buildPayload(context, locationStore, sample.location, lmode, timeOffset);
            FileLoggerApi.logJsonObject(context, "TransportController", json);
        } catch (JSONException error) {
            // A payload that cannot be built is reported as a failed result, which also settles
            // the wake lock and any parked sample.
            onSendResult(new SendResult(sendingSample, error.getMessage()));
            return;
        }
        String payload = Base64Encoder.encodeToString(json.toString().getBytes(), 2);
        // The strategy is marked sent at dispatch time, before the request's outcome is known.
        sample.strategy.markSent();

        // Only on Android 6.0 through 7.1
        boolean showSendingNotification = Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1 && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
        if (showSendingNotification) {
            LocationUtils.showLocationNotificationThrottled(context, true);
        }

        MetricsApi.trackAnswersEvent(context, "location-request-sent", "lmode", lmode, "source", "v2");

        if (isLargeTransferFeatureEnabled) {
            postedSubject.onNext(json);
        }
        Map<String, String> queryParams = new HashMap<>();
        if (isNetworkAllowed) {
            queryParams.put("time_offset", Long.toString(timeOffset));
        }
        // The request runs on the io scheduler, and its result is observed back on this looper, so
        // the success and failure handlers share the thread with handleSample.
        locationApi.getLocationApiV4().sendLocationV4(payload, queryParams)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.from(getLooper()))
                .subscribe(() -> handleSendSuccess(sample, lmode),
                        e -> handleSendFailure(sample, e));

        // The request above is subscribed asynchronously, so this runs right after dispatch, not
        // after the response.
        if (showSendingNotification) {
            LocationUtils.removeLocationNotification(context, true);
        }
    }

    private void handleSendSuccess(LocationStrategyPair sample, String lmode)
            throws Exception {
        recordSendSuccess(sample, lmode);
    }

    private void handleSendFailure(LocationStrategyPair sample, Throwable error)
            throws Exception {
        recordSendFailure(sample, error);
    }


    /**
     * Reads the previous send time before overwriting it with now. The time delta is reported in
     * whole seconds; for example, a previous time of 1,000,000 ms and a now of 1,090,000 ms give
     * 90.
     */
    private void recordSendSuccess(LocationStrategyPair sample, String lmode) {
        FileLoggerApi.logMessage(context, "TransportController", "Success sending location. " + sample);
        SendResult result = new SendResult(sample);
        boolean isMetricEnabled = Features.isEnabledForAnyCircle(context, "sendLocationMetric");
        long now = Clock.currentTimeMillis();
        long lastLocationSentTime = LocationPrefs.getLastLocationSentTime(context, now);

        onSendResult(result);

        LocationPrefs.setLastLocationSentTime(context, now);
        if (isMetricEnabled) {
            MetricsApi.trackEvent(context,
                    "location-sent",
                    "lmode", lmode,
                    "accuracy", sample.location.getAccuracy(),
                    "time-delta", (now - lastLocationSentTime) / 1000L,
                    "wifi", (AndroidUtils.isWifiEnabled2(context) ? 1 : 0),
                    "source", "v2");
        }
        MetricsApi.trackAnswersEvent(context, "location-request-send-success", "source", "v2");
    }

    private void recordSendFailure(LocationStrategyPair sample, Throwable error) {
        // Stays 0 unless the error is an HTTP error that carries a response code.
        int responseCode = 0;
        if (error instanceof HttpException) {
            responseCode = ((HttpException) error).response().code();
        }
        MetricsApi.trackAnswersEvent(context, "location-request-error", "error", error.getMessage(), "source", "v2", "response-code", String.valueOf(responseCode));
        FileLoggerApi.logMessage(context, "TransportController", "Error sending location " + sample + " error " + error.getMessage());
        onSendResult(new SendResult(sample, LocationUtils.describeException(context, error)));
    }

    /**
     * First publishes the result. A parked sample whose strategy has timed out is then sent at
     * once, keeping the in-flight state and re-acquiring the timed wake lock. Otherwise any parked
     * sample is dropped, the in-flight flag is cleared and the wake lock is released.
     */
    private void onSendResult(SendResult result) {
        sendResultSubject.onNext(result);
        if (pendingSample != null && pendingSample.strategy.isTimedOut()) {
            LocationStrategyPair pending = pendingSample;
            pendingSample = null;
            FileLoggerApi.logMessage(context, "TransportController", "Now processing the pending request since strategy timedout without sending any samples");
            sendSample(pending);
        } else {
            pendingSample = null;
            sendingSample = null;
            wakeLock.release();
        }
    }

}
