/*
 * Creates the selection subject and the alerts presenter. createPresenter wires a new
 * AlertsSubscriber, which listens on the subject, to the presenter. The subscriber field keeps the
 * subscriber from the latest call.
 */
package com.miritec.koko.settings.alerts;

import android.app.Application;

import com.miritec.kokocore.utils.AnalyticsTracker;

import io.reactivex.Scheduler;

public class AlertsModule {

    AlertsSubscriber subscriber;

    public io.reactivex.subjects.Subject<String> createSubject() {
        // A BehaviorSubject replays its latest value to each new subscriber.
        return io.reactivex.subjects.BehaviorSubject.create();
    }

    AlertsPresenter createPresenter(Application app, Scheduler subscribeScheduler, Scheduler observeScheduler,
                                   io.reactivex.subjects.Subject<String> subject, AnalyticsTracker analytics) {
        AlertsPresenter presenter = new AlertsPresenter(app, analytics);
        subscriber = new AlertsSubscriber(subscribeScheduler, observeScheduler, presenter, subject);
        // The presenter needs its subscriber before onSettingSelected is called, because that
        // method pushes ids through the subscriber's subject.
        presenter.setSubscriber(subscriber);

        return presenter;
    }
}
