/*
 * Builds the create flow's router, interactor and navigator; the interactor receives the router,
 * and each navigator is bound to one interactor.
 */
package com.miritec.koko.logged_in.onboarding.circles.create;

import android.app.Application;

import com.miritec.koko.logged_in.onboarding.circles.CirclesInteractor;

import io.reactivex.Scheduler;

public class CreateModule {
    CreateRouter provideRouter(Application application) {
        return new CreateRouter(application);
    }

    CreateInteractor provideInteractor(Scheduler subscribeScheduler, Scheduler observeScheduler, CreateRouter router, CirclesInteractor.ScreenListener listener) {
        return new CreateInteractor(subscribeScheduler, observeScheduler, router, listener);
    }

    CreateInteractor.ScreenNavigator provideScreenNavigator(final CreateInteractor interactor) {
        // The inner-class creation ties this navigator to the given interactor's router and
        // listener.
        return interactor.new ScreenNavigator();
    }
}
