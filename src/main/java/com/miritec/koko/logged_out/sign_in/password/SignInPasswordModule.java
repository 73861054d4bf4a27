/*
 * Builds the password screen's objects for the DI graph. providePresenter makes a new presenter on
 * each call. provideRouter creates the router and, as a side effect, the interactor, and wires
 * that interactor into both the presenter and the router.
 */
package com.miritec.koko.logged_out.sign_in.password;

import android.app.Application;

import com.miritec.koko.logged_out.UserData;
import com.miritec.koko.logged_out.sign_in.SignInInteractor;

import io.reactivex.Scheduler;

public class SignInPasswordModule {

    protected SignInPasswordInteractor interactor;

    private UserData userData;

    /**
     * Returns null until provideRouter has run, and the interactor factory then throws.
     */
    SignInPasswordInteractor getInteractor() {
        return interactor;
    }

    SignInPasswordPresenter providePresenter() {
        return new SignInPasswordPresenter();
    }

    SignInPasswordRouter provideRouter(Application app, Scheduler ioScheduler, Scheduler mainScheduler, SignInPasswordPresenter presenter, SignInInteractor.Navigator listener) {
        SignInPasswordRouter router = new SignInPasswordRouter(app, presenter);

        interactor = new SignInPasswordInteractor(ioScheduler, mainScheduler, router, presenter, listener, this.userData);
        presenter.setInteractor(interactor);
        router.addChild(interactor);
        return router;
    }

    public SignInPasswordModule(UserData userData) {
        this.userData = userData;
    }
}
