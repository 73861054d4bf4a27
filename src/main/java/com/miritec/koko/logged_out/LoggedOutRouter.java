/*
 * Attaches and detaches the sign-in and sign-up flows of the logged-out area. Each show method
 * builds a fresh injector from the application's component, adds that injector's navigator or
 * router as a child of this router, hands the Conductor router to the new interactor and returns
 * it. It keeps a reference to the interactor so the matching detach method can stop it later.
 */
package com.miritec.koko.logged_out;

import android.app.Application;

import com.bluelinelabs.conductor.Router;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.logged_out.sign_in.SignInInjector;
import com.miritec.koko.logged_out.sign_in.SignInInteractor;
import com.miritec.koko.logged_out.sign_up.SignUpInjectTarget;
import com.miritec.koko.logged_out.sign_up.SignUpInteractor;
import com.miritec.kokocore.mvp.BaseRouter;

public class LoggedOutRouter extends BaseRouter {

    private final AppComponent koko;
    private LoggedOutInteractor loggedOutInteractor;
    private SignUpInteractor signUpInteractor;
    private SignInInteractor signInInteractor;

    public LoggedOutRouter(Application application) {
        // The Application must implement AppComponent; otherwise this cast throws
        // ClassCastException when the router is built.
        this.koko = (AppComponent) application;
    }

    public void setLoggedOutInteractor(LoggedOutInteractor loggedOutInteractor) {
        this.loggedOutInteractor = loggedOutInteractor;
    }

    public SignUpInteractor showSignUp(Router router) {
        SignUpInjectTarget injectTarget = new SignUpInjectTarget(koko);
        addChild(injectTarget.getNavigator());
        signUpInteractor = injectTarget.getInteractor();
        signUpInteractor.setRouter(router);
        return signUpInteractor;
    }

    void detachSignIn() {
        // removeAllChildren clears every child, so a sign-up child added earlier is removed too,
        // while only the sign-in interactor is stopped and cleared.
        removeAllChildren();
        if (signInInteractor != null) {
            signInInteractor.onStop();
            signInInteractor = null;
        }
    }

    SignInInteractor showSignIn(Router router) {
        SignInInjector injector = new SignInInjector(koko);
        addChild(injector.getRouter());
        signInInteractor = injector.getInteractor();
        signInInteractor.setRouter(router);
        return signInInteractor;
    }

    SignInInteractor showSignInWithData(Router router, UserData data) {
        SignInInjector injector = new SignInInjector(koko);
        addChild(injector.getRouter());
        signInInteractor = injector.getInteractor();
        // With user data set, SignInInteractor.onStart pushes the password screen instead of
        // setting the phone screen as root.
        signInInteractor.setUserData(data);
        signInInteractor.setRouter(router);
        return signInInteractor;
    }

    SignUpInteractor showSignUpWithData(Router router, UserData data) {
        SignUpInjectTarget injectTarget = new SignUpInjectTarget(koko);
        addChild(injectTarget.getNavigator());
        signUpInteractor = injectTarget.getInteractor();
        signUpInteractor.setUserData(data);
        signUpInteractor.setRouter(router);
        return signUpInteractor;
    }

    public void detachSignUp() {
        removeAllChildren();
        if (signUpInteractor != null) {
            signUpInteractor.onStop();
            signUpInteractor = null;
        }
    }
}
