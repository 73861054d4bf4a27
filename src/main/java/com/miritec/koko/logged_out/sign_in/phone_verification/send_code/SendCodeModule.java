/*
 * Builds the send-code graph. providePresenter creates a presenter on demand. provideRouter
 * creates the router and the interactor together and wires each to the others. The user data given
 * to the constructor goes into every interactor this module creates.
 */
package com.miritec.koko.logged_out.sign_in.phone_verification.send_code;

import android.app.Application;

import com.miritec.koko.logged_out.UserData;
import com.miritec.koko.logged_out.sign_in.phone_verification.PhoneVerificationInteractor;
import com.miritec.onboarding.util.PhoneVerificationUtil;

import io.reactivex.Scheduler;

public class SendCodeModule {

    protected SendCodeInteractor interactor;
    private UserData userData;

    /**
     * Returns null until provideRouter has run; if it has run more than once, this returns the
     * interactor from the latest call.
     */
    SendCodeInteractor getInteractor() {
        return interactor;
    }

    SendCodePresenter providePresenter() {
        return new SendCodePresenter();
    }

    SendCodeRouter provideRouter(Application application,
                                 Scheduler subscribeScheduler,
                                 Scheduler observeScheduler,
                                 SendCodePresenter presenter,
                                 PhoneVerificationInteractor.ScreenActions interactor,
                                 PhoneVerificationUtil phoneVerificationUtil) {
        SendCodeRouter router = new SendCodeRouter(application, presenter);
        this.interactor = new SendCodeInteractor(subscribeScheduler, observeScheduler, router,
                presenter, interactor, userData, phoneVerificationUtil);
        // The presenter needs the interactor before its view attaches, because onViewAttached
        // calls interactor.onStart.
        presenter.setInteractor(this.interactor);
        router.addChild(this.interactor);
        return router;
    }

    public SendCodeModule(UserData userData) {
        this.userData = userData;
    }
}
