/*
 * Supplies the sign-in objects to Dagger: a SignInRouter built from the Application, a
 * SignInInteractor built from its collaborators, and a Navigator bound to that interactor.
 */
package com.miritec.koko.logged_out.sign_in;

import android.app.Application;
import android.content.Context;

import com.miritec.koko.logged_out.LoggedOutInteractor;
import com.miritec.koko.root.RootPresenter;
import com.miritec.onboarding.util.LoginUtil;
import com.miritec.onboarding.util.UserLookupUtil;

import io.reactivex.Scheduler;

public class SignInModule {

    SignInInteractor provideSignInInteractor(Scheduler subscribeOn,
                                             Scheduler observeOn,
                                             SignInRouter router,
                                             UserLookupUtil userLookupUtil,
                                             LoginUtil loginUtil,
                                             LoggedOutInteractor.ScreenListener screenListener,
                                             RootPresenter.SessionSwitcher sessionSwitcher,
                                             Context context) {
        // Arguments pass through unchanged; the interactor's constructor also registers itself
        // with the given router.
        return new SignInInteractor(subscribeOn, observeOn,
                router,
                userLookupUtil,
                loginUtil,
                screenListener,
                sessionSwitcher,
                context);
    }

    SignInInteractor.Navigator provideNavigator(SignInInteractor interactor) {
        // Navigator is a non-static inner class, so it must be created from an existing interactor
        // and always acts on that one.
        return interactor.new Navigator();
    }

    SignInRouter provideSignInRouter(Application application) {
        // The Application must implement AppComponent, because the SignInRouter constructor casts
        // it to that type.
        return new SignInRouter(application);
    }
}
