/*
 * Provider methods for the history feature's object graph. The map presenter wraps the activity
 * event stream, the interactor receives that presenter plus schedulers and services, and the
 * screen router ties both together. Each call constructs a new object, and sharing one instance is
 * left to the caller.
 */
package com.miritec.koko.history;

import android.app.Application;
import android.content.Context;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.utilities.shake.ShakeFeedbackManager;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.repository.CircleRepository;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;

public class HistoryModule {

    public HistoryInteractor provideInteractor(Scheduler subscribeScheduler,
                                               Scheduler observeScheduler,
                                               EventBus eventBus,
                                               HistoryPresenter<HistoryView> historyPresenter,
                                               Context context,
                                               CircleRepository circleRepository,
                                               ShakeFeedbackManager utilities,
                                               AnalyticsTracker analytics) {
        // Uses the public constructor, so the one-month check reads the feature flag and a new
        // HistoryLoader is created.
        return new HistoryInteractor(subscribeScheduler, observeScheduler, eventBus,
                historyPresenter, context, circleRepository, utilities, analytics);
    }

    HistoryPresenter<HistoryView> providePresenter(PublishSubject<ActivityEvent> activityEventStream) {
        return new HistoryPresenter<>(activityEventStream);
    }

    public HistoryScreenPresenter provideScreenPresenter(Application application,
                                                  HistoryInteractor interactor,
                                                  HistoryPresenter<HistoryView> historyPresenter) {
        // The Application must also implement AppComponent, or this cast throws
        // ClassCastException.
        return new HistoryScreenPresenter((AppComponent) application, historyPresenter, interactor);
    }

}
