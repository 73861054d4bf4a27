/*
 * Requests the "driverReportDrawerAd" ad for a location from Life360Api in two ways. fetchAd fires
 * a background request on the io scheduler, ignores the response, logs failures and stamps the
 * attempt time in SharedPreferences, but only when isFetchDue finds the last stamp old enough.
 * fetchAnswersAd instead returns a Single that records lead-gen analytics events on subscribe and
 * on reply, and it fails unless the server answers 200 with a body. Both calls pass the ad source
 * given at construction.
 */
package com.miritec.koko.utilities;

import android.content.SharedPreferences;

import com.miritec.android.shared.utils.L360Log;
import com.miritec.model_store.base.localstore.AnswersAdResponse;
import com.miritec.model_store.base.remotestore.Life360Api;
import com.miritec.kokocore.utils.AnalyticsTracker;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Response;

/**
 * Repository that fetches Answers ad data for the supplied lat/lng.
 */
public class AnswersAdRepository {
    private static final String TAG = "d";

    private final Life360Api api;
    private final SharedPreferences prefs;
    private final AnalyticsTracker analyticsTracker;
    /**
     * One pattern both writes and parses the stored time, so changing it makes older stamps
     * unparseable, which isFetchDue treats as due.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final int adSource;

    public AnswersAdRepository(Life360Api api,
                               SharedPreferences prefs,
                               AnalyticsTracker analyticsTracker,
                               int adSoure) {
        this.api = api;
        this.prefs = prefs;
        this.analyticsTracker = analyticsTracker;
        adSource = adSoure;
    }
    public void fetchAd(double latitude, double longitude) {
        if (isFetchDue()) {
            api.getAnswersAd(latitude, longitude, "driverReportDrawerAd", adSource)
                    .subscribeOn(Schedulers.io())
                    .subscribe(response -> { },
                            throwable -> L360Log.logError(TAG, "Answers ad fetch failed",
                                    new Exception(throwable)));
            // The stamp is written as soon as the request is subscribed, not when it succeeds, so
            // a failed fetch still delays the next one.
            saveLastFetchTime();
        }

    }

    public Single<AnswersAdResponse> fetchAnswersAd(double latitude, double longitude) {
        return api.getAnswersAd(latitude, longitude, "driverReportDrawerAd", adSource)
                .doOnSubscribe(this::logRequestSent)
                .flatMap(this::handleResponse);
    }

    private void logRequestSent(Disposable disposable) throws Exception {
        analyticsTracker.logEvent("lead-gen-client-request", "type", "sent");
    }

    /**
     * Runs inside flatMap, so each thrown exception reaches subscribers as onError. Non-2xx codes
     * log an error event, and 204 logs response-noAd instead. Any other 2xx code, or a 200 with a
     * null body, also logs an error.
     */
    private SingleSource<AnswersAdResponse> handleResponse(Response<AnswersAdResponse> response)
            throws Exception {
        int responseCode = response.code();
        if (!response.isSuccessful()) {
            logError();
            throw new Exception("Api error: " + responseCode);
        } else if (responseCode == 200 && response.body() != null) {
            analyticsTracker.logEvent("lead-gen-client-request", "type", "response-ad");
            return Single.just(response.body());
        } else if (responseCode == 204) {
            analyticsTracker.logEvent("lead-gen-client-request", "type", "response-noAd");
            throw new Exception("204: No ads for this user");
        } else {
            logError();
            throw new Exception(responseCode + ": No ad returned");
        }
    }

    private void logError() {
        analyticsTracker.logEvent("lead-gen-client-request", "type", "error");
    }

    private void saveLastFetchTime() {
        Date time = Calendar.getInstance().getTime();
        String timeString = dateFormat.format(time);
        prefs.edit().putString("ANSWERS_AD_LAST_FETCHED", timeString).apply();
    }

    /**
     * Elapsed time is truncated to whole hours before comparing: 24 h 59 min gives 24, which is
     * not due, while 25 h gives 25, which is due. A missing stamp, or one that fails to parse,
     * counts as due. A stamp in the future gives a negative difference and is not due.
     */
    private boolean isFetchDue() {
        String lastFetchedAdTime = prefs.getString("ANSWERS_AD_LAST_FETCHED", null);
        boolean isDue = true;
        if (lastFetchedAdTime != null) {
            try {
                Date lastFetchedDate = dateFormat.parse(lastFetchedAdTime);
                Calendar cal = Calendar.getInstance();
                long timeDiff = cal.getTime().getTime() - lastFetchedDate.getTime();
                long hours = timeDiff / 1000 /  60 / 60;
                isDue = hours > 24;
            } catch (ParseException e) {
                L360Log.logError(TAG, "Date Parsing Failed", e);
            }
        }
        return isDue;
    }
}
