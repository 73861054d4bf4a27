/*
 * Holds one user's data and builds the enter-code objects. It makes a new presenter per call, and
 * a router whose construction also creates the interactor, links it to the presenter and adds it
 * as the router's child.
 */
package com.miritec.koko.logged_out.sign_in.phone_verification.enter_code;

import android.app.Application;

import com.miritec.koko.logged_out.UserData;
import com.miritec.koko.logged_out.sign_in.phone_verification.PhoneVerificationInteractor;
import com.miritec.onboarding.util.PhoneVerificationUtil;

import io.reactivex.Scheduler;

public class EnterCodeModule {

    /**
     * Null until provideRouter runs; after that it holds the interactor built most recently.
     */
    protected EnterCodeInteractor interactor;
    private UserData userData;

    EnterCodeInteractor getInteractor() {
        return interactor;
    }

    EnterCodePresenter providePresenter() {
        return new EnterCodePresenter<>();
    }

    // Builds the router and, as a side effect, the interactor wired to it and to the presenter.
    EnterCodeRouter provideRouter(Application application,
                                  Scheduler subscribeScheduler,
                                  Scheduler observeScheduler,
                                  EnterCodePresenter presenter,
                                  PhoneVerificationInteractor.ScreenActions screenActions,
                                  PhoneVerificationUtil verificationUtil) {
        EnterCodeRouter router = new EnterCodeRouter(application, presenter);
        // userData is the value given to this module's constructor, and the router, interactor and
        // presenter here share the same presenter instance.
        this.interactor = new EnterCodeInteractor(subscribeScheduler, observeScheduler, router, presenter, screenActions, userData, verificationUtil);
        presenter.setInteractor(interactor);
        router.addChild(interactor);
        return router;
    }

    public EnterCodeModule(UserData userData) {
        this.userData = userData;
    }
}
