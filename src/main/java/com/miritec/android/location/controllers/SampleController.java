package com.miritec.android.location.controllers;

import android.content.Context;
import android.text.format.DateUtils;

import com.miritec.android.location.LooperThread;
import com.miritec.android.location.activity.LocationSampler.SamplingRequest;
import com.miritec.android.location.batching.LocationUtils;
import com.miritec.android.location.batching.UserRequestTracker;
import com.miritec.android.location.strategies.BaseStrategy;
import com.miritec.android.location.strategies.NoOpStrategy;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.UserIdentityHelper;
import com.miritec.android.shared.utils.FileLoggerApi;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

/**
 * This thread is responsible for maintaining an observable through which strategies are turned
 * into sampling requests.
 * <p/>
 * Strategies give some speed and accuracy settings for location providers. Depending on the
 * strategy and the app state, the foreground notification is shown or hidden.
 */
public class SampleController extends LooperThread {

    /**
     * Used both as the thread name and as the key added to and removed from the notifier, so show
     * and hide refer to the same user.
     */
    public static final String TAG = "e";

    private PublishSubject<String> sampleResults;

    private Disposable strategyDisposable;

    /**
     * Null until getSamples or resetSamples runs. handleStrategy emits on it, so one of them must
     * come before the first strategy arrives.
     */
    private PublishSubject<SamplingRequest> samples;
    private Observable<SamplingRequest> sampleStream;

    private UserRequestTracker notifier;

    private final boolean foregroundEnabled;

    private static final long FOREGROUND_FIX_INTERVAL = 3 * DateUtils.SECOND_IN_MILLIS;

    public void setNotifier(UserRequestTracker notifier) {
        this.notifier = notifier;
    }

    SampleController(Context c) {
        super(c, TAG);

        // The notifier is only touched when this is true. On those devices setNotifier must be
        // called before the first strategy, since even NoOpStrategy hides the notification.
        foregroundEnabled = LocationUtils.isOreoOrLater(c);
        sampleResults = PublishSubject.create();
    }

    /**
     * Every time we receive a {@link BaseStrategy}, process it and push along a
     * {@link SamplingRequest} on the stream supplied by {@link #getSamples()}.
     *
     * @param strategyObservable An {@link Observable} of strategies.
     * @return The {@code sampleResults} observable, supplied for convenience.
     */
    Observable<String> sampleRequests(Observable<BaseStrategy> strategyObservable) {
        // Only one strategy subscription is live at a time; a new call replaces the old one.
        if (strategyDisposable != null) {
            strategyDisposable.dispose();
        }

        strategyDisposable = strategyObservable.observeOn(AndroidSchedulers.from(getLooper())).subscribe(
                strategy -> handleStrategy(strategy),
                error -> logError(error));

        return sampleResults;
    }

    private void handleStrategy(BaseStrategy strategy) throws Exception {
        String message = "Received strategy = " + strategy
                + " on " + Thread.currentThread().getName();

        // NoOpStrategy always hides the notification and sends a request carrying only the
        // strategy, with no interval or displacement.
        if (strategy instanceof NoOpStrategy) {
            hideForegroundNotification();
            samples.onNext(new SamplingRequest(strategy));
            return;
        }

        boolean isForeground = SettingsProvider.getBoolean(this.context, "isForeground", false);
        // Shown only when the app is in the background, no drive is active and the strategy asks
        // for it. Every other case hides it.
        if (!isForeground && !SettingsProvider.getBoolean(this.context, "PrefDriveActive", false)
                && strategy.supportsJobScheduler()) {
            showForegroundNotification();
        } else {
            hideForegroundNotification();
        }

        long interval = strategy.getInterval();
        // In the foreground the interval is capped at 3000 ms: 60000 becomes 3000, while 1000 is
        // kept.
        if (isForeground && interval > FOREGROUND_FIX_INTERVAL) {
            FileLoggerApi.logMessage(this.context, TAG, "Adjusting the sampling interval as the app is in foreground");
            interval = FOREGROUND_FIX_INTERVAL;
        }

        long smallestDisplacement = strategy.getTimeRemaining();
        samples.onNext(new SamplingRequest(strategy, interval, smallestDisplacement));
    }

    /**
     * Log an error from {@link #sampleRequests(Observable)}.
     *
     * @param error The error thrown while subscribing to the observable.
     * @throws Exception Any additional exceptions thrown.
     */
    private void logError(Throwable error) throws Exception {
        sampleResults.onNext(LocationUtils.describeException(this.context, error));
    }

    /**
     * @return The stream of sampling requests fed by {@link #sampleRequests(Observable)}.
     */
    Observable<SamplingRequest> getSamples() {
        if (sampleStream == null) {
            resetSamples();
        }

        return sampleStream;
    }

    Observable<SamplingRequest> resetSamples() {
        // Replaces the subject handleStrategy emits on. Streams built from the previous subject
        // get nothing further.
        samples = PublishSubject.create();
        sampleStream = samples.onErrorResumeNext((Function<Throwable, ObservableSource<SamplingRequest>>) error -> resetOnError(error));
        return sampleStream;
    }

    private ObservableSource resetOnError(Throwable error) throws Exception {
        FileLoggerApi.logMessage(this.context, TAG, "Resetting the sampling request observable due to " + error.getMessage());
        return resetSamples();
    }

    @Override
    public void quitThread() {
        // Stop the strategy subscription before the looper quits.
        if (strategyDisposable != null) {
            strategyDisposable.dispose();
        }

        super.quitThread();
    }

    private void showForegroundNotification() {
        if (foregroundEnabled) {
            notifier.addUser(TAG);
            UserIdentityHelper.setUserEmail(this.context, "SampleController show foreground notification");
        }
    }

    private void hideForegroundNotification() {
        if (foregroundEnabled) {
            notifier.removeUser(TAG);
            UserIdentityHelper.setUserPhone(this.context, "SampleController show foreground notification");
        }
    }
}
