/*
 * Builds the caller screen pair: a CallerScreenController and a PremiumCallerInteractor that
 * reference each other.
 */
package com.miritec.koko.settings.premium_benefits.premium_post_purchase.caller;

import android.app.Application;
import android.content.Context;

import com.miritec.model_store.base.localstore.CircleEntity;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

@SuppressWarnings({"WeakerAccess", "unused"})
public class CallerModule {
    // Holds the most recently built interactor; each createPresenter call overwrites it.
    protected PremiumCallerInteractor presenter;

    CallerScreenController createPresenter(Application hostApp,
                                                 Scheduler subscribeOnScheduler,
                                                 Scheduler observeOnScheduler,
                                                 Observable<CircleEntity> circleStream,
                                                 Context context) {
        // The controller is built first because the interactor takes it in its constructor; the
        // interactor is then set on the controller so getInteractor does not return null.
        CallerScreenController controller = new CallerScreenController(hostApp);
        presenter = new PremiumCallerInteractor(subscribeOnScheduler, observeOnScheduler, controller, circleStream, context);
        controller.setInteractor(presenter);
        return controller;
    }
}
