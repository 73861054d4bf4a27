package com.miritec.koko.settings.circle;

import android.app.Application;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.model_store.repository.CircleRepository;

import io.reactivex.subjects.a_2;
import io.reactivex.subjects.c;
import io.reactivex.x;

public class CircleSettingsModule {

    /**
     * Keeps the presenter built in provideRouter reachable; each provideRouter call replaces it.
     */
    CircleSettingsPresenter presenter;

    public c<String> provideCircleIdSubject() {
        return a_2.a();
    }

    public CircleSettingsRouter provideRouter(
            Application application,
            x subscribeScheduler,
            x observeScheduler,
            c<String> circleIdSubject,
            CircleRepository circleStore,
            EventBus tracker) {
        CircleSettingsRouter router = new CircleSettingsRouter(application);
        // Presenter and router reference each other, so the router is built first and gets its
        // presenter only afterwards.
        presenter = new CircleSettingsPresenter(subscribeScheduler, observeScheduler, router,
                circleIdSubject, circleStore, tracker);
        router.setPresenter(presenter);
        return router;
    }
}
