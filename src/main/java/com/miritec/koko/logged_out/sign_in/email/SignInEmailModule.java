/*
 * Provides the email sign-in objects and wires them together. provideRouter builds the router and
 * interactor around the given presenter, links the interactor to both, and keeps it in a field for
 * getInteractor.
 */
package com.miritec.koko.logged_out.sign_in.email;

import android.app.Application;

import com.miritec.koko.logged_out.sign_in.SignInInteractor;

import io.reactivex.Scheduler;

public class SignInEmailModule {
    protected SignInEmailInteractor interactor;

    /**
     * Returns null until provideRouter has been called.
     */
    SignInEmailInteractor getInteractor() {
        return interactor;
    }

    SignInEmailPresenter providePresenter() {
        return  new SignInEmailPresenter<>();
    }

    SignInEmailRouter provideRouter(Application application, Scheduler subscribeScheduler, Scheduler observeScheduler, SignInEmailPresenter presenter, SignInInteractor.Navigator listener) {
        SignInEmailRouter router = new SignInEmailRouter(application,presenter);
        interactor = new SignInEmailInteractor(subscribeScheduler,observeScheduler,router,presenter,listener);
        presenter.setInteractor(interactor);
        router.addChild(interactor);
        return router;
    }
}
