/*
 * Builds the circle-settings router together with its presenter, and supplies the circle-id
 * subject that the presenter listens to.
 */
package com.miritec.koko.settings.circle;

import android.app.Application;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.model_store.repository.CircleRepository;

import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;
import io.reactivex.Scheduler;

public class CircleSettingsModule {

    CircleSettingsPresenter presenter;

    public Subject<String> provideCircleIdSubject() {
        // A new BehaviorSubject is made on each call; it replays its latest id to subscribers that
        // join later.
        return BehaviorSubject.create();
    }

    public CircleSettingsRouter provideRouter(
            Application application,
            Scheduler subscribeScheduler,
            Scheduler observeScheduler,
            Subject<String> circleIdSubject,
            CircleRepository circleStore,
            EventBus tracker) {
        CircleSettingsRouter router = new CircleSettingsRouter(application);
        presenter = new CircleSettingsPresenter(subscribeScheduler, observeScheduler, router,
                circleIdSubject, circleStore, tracker);
        // The router's attachView pushes ids through this presenter, so the presenter is set
        // before the router is returned.
        router.setPresenter(presenter);
        return router;
    }
}
