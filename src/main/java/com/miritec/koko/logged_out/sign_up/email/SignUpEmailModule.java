/*
 * Creates the email screen's objects. provideRouter builds the router and interactor together,
 * links both to the presenter and keeps the interactor so provideInteractor can return it. The
 * user data comes from the constructor.
 */
package com.miritec.koko.logged_out.sign_up.email;

import android.app.Application;

import com.miritec.koko.logged_out.UserData;
import com.miritec.koko.logged_out.sign_up.SignUpInteractor;

import io.reactivex.Scheduler;

public class SignUpEmailModule {

    SignUpEmailPresenter providePresenter() {
        return new SignUpEmailPresenter();
    }

    SignUpEmailRouter provideRouter(
            Application application,
            Scheduler ioScheduler,
            Scheduler uiScheduler,
            SignUpEmailPresenter presenter,
            SignUpInteractor.ScreenListener listener) {
        SignUpEmailRouter router = new SignUpEmailRouter(application, presenter);
        // The io scheduler becomes the interactor's subscribe scheduler and the ui scheduler its
        // observe scheduler. Each call replaces the stored interactor.
        interactor = new SignUpEmailInteractor(ioScheduler, uiScheduler, router,
                presenter, listener, userData);
        presenter.setInteractor(interactor);
        router.addChild(interactor);
        return router;
    }

    SignUpEmailInteractor provideInteractor() {
        return interactor;
    }
    protected SignUpEmailInteractor interactor;

    private UserData userData;

    public SignUpEmailModule(UserData userData) {
        this.userData = userData;
    }
}
