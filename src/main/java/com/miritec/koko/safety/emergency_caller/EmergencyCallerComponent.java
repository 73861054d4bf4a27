/*
 * Builds the emergency caller's router and interactor around a given presenter, keeping the invoke
 * source from construction for the interactor. createRouter creates the interactor from the
 * schedulers, circle source, safety API, analytics and notifier. It then gives that same
 * interactor to the presenter and the router, so all three share it. getInteractor returns null
 * until createRouter runs, and each later createRouter call replaces the stored interactor.
 */
package com.miritec.koko.safety.emergency_caller;

import com.miritec.koko.utilities.InAppMessenger;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.safety.api.SafetyNetworkApi;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

public class EmergencyCallerComponent {
    private String invokeSource;
    protected EmergencyCallerInteractor interactor;

    public EmergencyCallerComponent(String invokeSource) {
        this.invokeSource = invokeSource;
    }

    EmergencyCallerInteractor getInteractor() {

        return interactor;
    }

    EmergencyCallerPresenter createView() {
        return new EmergencyCallerPresenter<>();
    }

    EmergencyCallerRouter createRouter(Scheduler subscribeScheduler,
                                       Scheduler observeScheduler,
                                       EmergencyCallerPresenter presenter, Observable<CircleEntity> circleSource, SafetyNetworkApi safetyApi,
                                       AnalyticsTracker analyticsTracker, InAppMessenger notifier) {
        EmergencyCallerRouter router = new EmergencyCallerRouter(presenter);
        this.interactor =
                new EmergencyCallerInteractor(subscribeScheduler, observeScheduler, presenter, circleSource,
                        safetyApi, analyticsTracker,
                        notifier, invokeSource);

        presenter.setInteractor(interactor);
        router.setInteractor(interactor);
        return router;
    }


}
