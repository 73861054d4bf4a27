/*
 * Builds and wires the objects of the name step. Building the router also creates the interactor
 * with the module's user data. The interactor is handed to the presenter and the router, and
 * stored so that getInteractor can return it later. getInteractor returns null until provideRouter
 * has run.
 */
package com.miritec.koko.logged_out.sign_up.name;

import android.app.Application;

import com.miritec.koko.logged_out.UserData;
import com.miritec.koko.logged_out.sign_up.SignUpInteractor;
import com.miritec.koko.rx.ActivityEvent;

import io.reactivex.Scheduler;
import io.reactivex.subjects.PublishSubject;

public class SignUpNameModule {
    private UserData userData;

    protected SignUpNameInteractor interactor;

    SignUpNameInteractor getInteractor() {
        return interactor;
    }

    /**
     * Each call returns a new presenter. Only the presenter passed into provideRouter receives the
     * interactor.
     */
    SignUpNamePresenter providePresenter() {
        return new SignUpNamePresenter<>();
    }

    SignUpNameRouter provideRouter(Application application,
                                   Scheduler ioScheduler,
                                   Scheduler uiScheduler,
                                   SignUpNamePresenter presenter,
                                   SignUpInteractor.ScreenListener listener,
                                   PublishSubject<ActivityEvent> activityEvents) {
        SignUpNameRouter router = new SignUpNameRouter(application, presenter);
        interactor = new SignUpNameInteractor(ioScheduler, uiScheduler, router, presenter, listener, userData, activityEvents);
        presenter.setInteractor(interactor);
        router.addChild(interactor);
        return router;
    }

    public SignUpNameModule(UserData userData) {
        this.userData = userData;
    }
}
