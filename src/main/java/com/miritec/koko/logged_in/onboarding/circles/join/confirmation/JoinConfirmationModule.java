/*
 * Wires the confirmation screen's presenter, router and interactor. provideRouter builds the
 * router and interactor together, links both to the scoped presenter and stores the interactor in
 * a field that getInteractor returns later. The router therefore has to be provided before the
 * interactor.
 */
package com.miritec.koko.logged_in.onboarding.circles.join.confirmation;

import android.app.Application;

import com.miritec.koko.di.FragmentScope;
import com.miritec.koko.logged_in.onboarding.circles.join.JoinInteractor;

import dagger.Module;
import dagger.Provides;

import io.reactivex.Scheduler;

import javax.inject.Named;

@Module
public class JoinConfirmationModule {
    /**
     * Written by provideRouter and read by getInteractor; it is replaced each time provideRouter
     * runs.
     */
    protected JoinConfirmationInteractor interactor;

    // filled in as a side effect of provideRouter
    @Provides
    JoinConfirmationInteractor getInteractor() {
        return interactor;
    }

    @Provides
    @FragmentScope
    JoinConfirmationPresenter providePresenter() {
        return new JoinConfirmationPresenter<>();
    }

    @Provides
    @FragmentScope
    JoinConfirmationRouter provideRouter(Application application,
                                         @Named("subscribeScheduler") Scheduler subscribeScheduler,
                                         @Named("observeScheduler") Scheduler observeScheduler,
                                         JoinConfirmationPresenter presenter,
                                         JoinInteractor.JoinScreenHandler handler) {

        JoinConfirmationRouter router = new JoinConfirmationRouter(application, presenter);
        interactor = new JoinConfirmationInteractor(subscribeScheduler, observeScheduler, router, presenter, handler);
        // The presenter receives its interactor here, before any view attaches. onViewAttached
        // calls interactor.onStart, so it would fail on a presenter that never went through this
        // step.
        presenter.setInteractor(interactor);
        router.addChild(interactor);

        return router;
    }

}
