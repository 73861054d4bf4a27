/*
 * Supplies the phone screen's objects and keeps the incoming user data for the interactor.
 * provideRouter creates the router and interactor together, links the interactor to the given
 * presenter and to the router, and stores it so provideInteractor can return it.
 */
package com.miritec.koko.logged_out.sign_up.phone;

import android.app.Application;

import com.miritec.koko.logged_out.UserData;
import com.miritec.koko.logged_out.sign_up.SignUpInteractor;

import dagger.Module;
import dagger.Provides;

import io.reactivex.Scheduler;

@Module
public class SignUpPhoneModule {

    private UserData userData;

    public SignUpPhoneModule(UserData userData) {
        this.userData = userData;
    }

    protected SignUpPhoneInteractor interactor;

    @Provides
    SignUpPhoneInteractor provideInteractor() {
        // Null until provideRouter has run once; after that it is the interactor made by the
        // latest provideRouter call.
        return interactor;
    }

    @Provides
    SignUpPhonePresenter providePresenter() {
        return new SignUpPhonePresenter();
    }

    @Provides
    SignUpPhoneRouter provideRouter(Application application,
                                    Scheduler subscribeScheduler,
                                    Scheduler observeScheduler,
                                    SignUpPhonePresenter presenter,
                                    SignUpInteractor.ScreenListener signUpListener) {
        SignUpPhoneRouter interactor = new SignUpPhoneRouter(application, presenter);
        this.interactor = new SignUpPhoneInteractor(subscribeScheduler, observeScheduler, interactor, presenter,
            signUpListener, userData);
        // The presenter forwards view attach, detach and continue to this interactor, so it must
        // be set before a view attaches.
        presenter.setInteractor(this.interactor);
        interactor.addChild(this.interactor);
        return interactor;
    }

}
