/*
 * Creates the password step's presenter and router. createRouter also builds the interactor from
 * the user data passed to the constructor, wires it into the presenter and router, and keeps it so
 * getInteractor can return it afterward.
 */
package com.miritec.koko.logged_out.sign_up.password;

import android.app.Application;

import com.miritec.koko.logged_out.UserData;
import com.miritec.koko.logged_out.sign_up.SignUpInteractor;

import io.reactivex.Scheduler;

public class SignUpPasswordModule {

    protected SignUpPasswordInteractor interactor;

    private UserData userData;

    /**
     * Returns null until createRouter has run, and returns the newest interactor if createRouter
     * runs more than once.
     */
    SignUpPasswordInteractor getInteractor() {
        return interactor;
    }

    /**
     * Creates a new presenter on each call.
     */
    SignUpPasswordPresenter createPresenter() {
        return new SignUpPasswordPresenter();
    }

    SignUpPasswordRouter createRouter(Application app,
                                      Scheduler subscribeScheduler,
                                      Scheduler observeScheduler,
                                      SignUpPasswordPresenter presenter,
                                      SignUpInteractor.ScreenListener signUpListener) {

        SignUpPasswordRouter router = new SignUpPasswordRouter(app, presenter);
        interactor = new SignUpPasswordInteractor(subscribeScheduler,
                observeScheduler,
                router,
                presenter,
                signUpListener,
                userData);
        // The presenter needs its interactor before a view attaches, because onViewAttached calls
        // interactor.onStart.
        presenter.setInteractor(interactor);
        router.addChild(interactor);
        return router;
    }

    public SignUpPasswordModule(UserData userData) {
        this.userData = userData;
    }

}
