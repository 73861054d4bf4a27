/*
 * Creates the circle alert settings view presenter, and assembles the router together with its
 * business presenter, linking all three.
 */
package com.miritec.koko.settings.circle_alerts;

import android.app.Application;

import com.miritec.android.core360.bus.EventBus;

import io.reactivex.Scheduler;

public class CircleAlertSettingsModule {

    /**
     * Holds the last presenter built by provideRouter; each call replaces it.
     */
    CircleAlertSettingsPresenter presenter;

    /**
     * Returns a new instance on every call.
     */
    CircleAlertSettingsViewPresenter newViewPresenter() {
        return new CircleAlertSettingsViewPresenter();
    }

    CircleAlertSettingsRouter provideRouter(Application application,
                                            Scheduler ioScheduler,
                                            Scheduler mainScheduler,
                                            CircleAlertSettingsViewPresenter viewPresenter,
                                            EventBus analytics) {
        // The router is built first because the presenter needs both it and the interactor queue
        // it creates. addChild and setListener then point the router and the view presenter at
        // that same presenter.
        CircleAlertSettingsRouter router = new CircleAlertSettingsRouter(application,
                viewPresenter);
        presenter = new CircleAlertSettingsPresenter(ioScheduler, mainScheduler, router,
                viewPresenter, router.createInteractorQueue(), analytics);
        router.addChild(presenter);
        viewPresenter.setListener(presenter);
        return router;
    }

}
