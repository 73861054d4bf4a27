/*
 * Supplies the screen's parts. providePresenter makes a new presenter on every call. provideRouter
 * builds the router and the listener together, links the listener to both, and stores it in a
 * field that getListener returns.
 */
package com.miritec.koko.logged_out.sign_in.phone;

import android.app.Application;

import com.miritec.koko.logged_out.sign_in.SignInInteractor;

import io.reactivex.Scheduler;

public class SignInPhoneModule {

    protected SignInPhoneListener listener;

    private boolean isFromEmail;

    /**
     * Returns null until provideRouter has run at least once.
     */
    SignInPhoneListener getListener() {
        return listener;
    }

    SignInPhonePresenter providePresenter() {
        return new SignInPhonePresenter();
    }

    SignInPhoneRouter provideRouter(Application application,Scheduler subscribeScheduler, Scheduler observerScheduler, SignInPhonePresenter presenter, SignInInteractor.Navigator navigator) {
        final SignInPhoneRouter router = new SignInPhoneRouter(application, presenter);
        listener = new SignInPhoneListener(subscribeScheduler, observerScheduler,router, presenter,navigator,isFromEmail);
        presenter.setListener(listener);
        router.addChild(listener);
        return router;
    }


    public SignInPhoneModule(boolean isFromEmail){
        this.isFromEmail = isFromEmail;
    }
}
