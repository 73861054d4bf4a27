/*
 * Main-thread bridge between HistoryInteractor and the HistoryView. Every update is posted to a
 * Handler on the main looper and applied only if a view is attached when it runs, so callers need
 * not be on the UI thread. From construction it also subscribes to activity lifecycle events,
 * keeping the ON_CREATE bundle as saved state and forwarding each event to the view. Day
 * navigation is routed back to the interactor stored in the inherited presenter field.
 */
package com.miritec.koko.history;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;

import androidx.core.os.ConfigurationCompat;

import com.google.android.gms.maps.GoogleMap;
import com.miritec.android.history.HistoryRecord;
import com.miritec.koko.R;
import com.miritec.koko.map.map_with_options.MapViewPresenter;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.model_store.base.localstore.MemberEntity;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HistoryPresenter<V extends HistoryView> extends MapViewPresenter<V> {
    Observable<ActivityEvent> activityEvents;
    private final Handler handler;
    private Disposable disposable;
    /**
     * Holds the bundle of the last ON_CREATE activity event; null until one arrives.
     */
    private Bundle savedState;

    public Bundle getSavedState() {
        return savedState;
    }

    public void setSavedState(Bundle savedState) {
        this.savedState = savedState;
    }

    public HistoryPresenter(Observable<ActivityEvent> activityEvents) {
        this.activityEvents = activityEvents;
        // Main-looper handler used by every set and show method below to move work onto the UI
        // thread.
        handler = new Handler(Looper.getMainLooper());
        // Subscribing in the constructor means events emitted before a view attaches still update
        // the saved state.
        subscribeToActivity();
    }

    @Override
    public void onViewAttached(V view) {
        super.onViewAttached(view);
    }

    public void takeSnapshot(GoogleMap.SnapshotReadyCallback callback) {
        if (getView() != null) {
            getView().takeSnapshot(callback);
        }
    }

    /**
     * Requires setInteractor to have stored a HistoryInteractor; any other value in that field
     * makes this cast throw.
     */
    public void nextDay() {
        ((HistoryInteractor) presenter).moveToNextDay();
    }

    public void previousDay() {
        ((HistoryInteractor) presenter).moveToPreviousDay();
    }

    public void setInteractor(HistoryInteractor interactor) {
        this.presenter = interactor;
    }

    public void setLoading(final boolean isLoading) {
        // The view's setFutureDay enables the day-back arrow and its setLoading the day-forward
        // arrow, so the two flags cross here: a loaded day enables back, a past day forward.
        handler.post(() -> applyFutureDay(isLoading));
    }

    private void applyFutureDay(boolean isFutureDay) {
        // Posted work may run after the view has detached, hence the null check repeated in each
        // apply method.
        if (getView() != null) {
            getView().setFutureDay(isFutureDay);
        }
    }
    public void setFutureDay(final boolean isFutureDay) {
        handler.post(() -> applyLoading(isFutureDay));
    }

    private void applyLoading(boolean isLoading) {
        if (getView() != null) {
            getView().setLoading(isLoading);
        }
    }

    public void showEmptyState() {
        handler.post(this::applyEmptyState);
    }

    private void applyEmptyState() {
        if (getView() != null) {
            getView().showEmptyState();
        }
    }

    public void showRecordsList() {
        handler.post(this::applyRecordsList);
    }

    private void applyRecordsList() {
        if (getView() != null) {
            getView().showRecordsList();
        }
    }

    private void subscribeToActivity() {
        // Without a stream no subscription is made, and the saved state stays null.
        if (activityEvents != null) {
            disposable = activityEvents.subscribe(new Consumer() {
                @Override
                public void accept(Object o) throws Exception {
                    onActivityEvent((ActivityEvent) o);
                }

                public void onActivityEvent(ActivityEvent activityEvent) throws Exception {
                    // Only ON_CREATE supplies the bundle kept as saved state; every event,
                    // including that one, is still forwarded to an attached view.
                    if (activityEvent.getActivityState() == ActivityEvent.ActivityState.ON_CREATE) {
                        setSavedState(activityEvent.getBundle());
                    }
                    if (getView() != null) {
                        getView().onActivityEvent(activityEvent);
                    }
                }
            });
        }
    }

    public void setRecords(final List<HistoryRecord> records, final MemberEntity memberEntity) {
        handler.post(() -> applyRecords(records, memberEntity));
    }

    private void applyRecords(List<HistoryRecord> records, MemberEntity member) {
        if (getView() != null) {
            getView().showRecords(records, member);
        }
    }

    public void showTodayHeader() {
        handler.post(this::applyTodayHeader);
    }

    private void applyTodayHeader() {
        if (getView() != null) {
            // Reads the localized today string from the view's context.
            getView().setDateHeader(getView().getViewContext().getString(R.string.today));
        }
    }

    public void setDate(final Date date) {
        handler.post(() -> applyDate(date));
    }

    private void applyDate(Date date) {
        if (getView() != null) {
            // Uses the first locale of the view's current configuration.
            Locale locale =
                    ConfigurationCompat.getLocales(getView().getViewContext().getResources().getConfiguration()).get(0);
            SimpleDateFormat format
                    = new SimpleDateFormat(DateFormat.getBestDateTimePattern(locale, "EEEE, MMM d"), locale);

            getView().setDateHeader(format.format(date));
        }
    }


}
