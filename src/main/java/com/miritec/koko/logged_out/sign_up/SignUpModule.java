/*
 * Holds the construction rules for the sign-up graph: the navigator is built from the Application,
 * the interactor from its nine dependencies, and the screen listener from an existing interactor.
 * Each method returns a new object on every call, so any sharing has to come from the providers
 * that call them.
 */
package com.miritec.koko.logged_out.sign_up;

import android.app.Application;
import android.content.Context;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.logged_out.LoggedOutInteractor;
import com.miritec.koko.root.RootPresenter;
import com.miritec.onboarding.util.SignUpUtil;
import com.miritec.onboarding.util.UserLookupUtil;

import io.reactivex.Scheduler;

public class SignUpModule {

    SignUpNavigator provideSignUpNavigator(Application application) {
        // SignUpNavigator casts the Application to AppComponent, so an Application that does not
        // implement it fails here with a ClassCastException.
        return new SignUpNavigator(application);
    }

    SignUpInteractor provideSignUpInteractor(Scheduler subscribeScheduler,
                                             Scheduler observeScheduler,
                                             SignUpNavigator navigator,
                                             UserLookupUtil onboardingService,
                                             LoggedOutInteractor.ScreenListener loggedOutListener,
                                             SignUpUtil signUpService,
                                             Context context,
                                             EventBus broadcastSender,
                                             RootPresenter.SessionSwitcher sessionState) {
        return new SignUpInteractor(subscribeScheduler, observeScheduler, navigator,
                onboardingService, loggedOutListener, signUpService, context, broadcastSender, sessionState);
    }

    SignUpInteractor.ScreenListener provideScreenListener(SignUpInteractor interactor) {
        // Qualified creation binds the listener to this interactor, whose navigator and services
        // it then uses.
        return interactor.new ScreenListener();
    }
}
