/*
 * Switches between sign-up screens in two ways. The show methods render a newly built screen
 * through a LifecyclePresenter, while the Router methods set or push a Conductor controller on the
 * given Router. Each screen is built from the AppComponent with the UserData passed in, so data
 * entered earlier carries into the next screen.
 */
package com.miritec.koko.logged_out.sign_up;

import android.app.Application;

import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.logged_out.UserData;
import com.miritec.koko.logged_out.sign_up.email.SignUpEmailBuilder;
import com.miritec.koko.logged_out.sign_up.name.SignUpNameComponent;
import com.miritec.koko.logged_out.sign_up.password.SignUpPasswordBuilder;
import com.miritec.koko.logged_out.sign_up.phone.SignUpPhoneBuilder;
import com.miritec.koko.presenter.LifecyclePresenter;
import com.miritec.kokocore.mvp.BaseRouter;

public class SignUpNavigator extends BaseRouter {
    /**
     * Obtained by casting the Application in the constructor; every screen builder here receives
     * it.
     */
    private final AppComponent app;
    /**
     * Set by the SignUpInteractor constructor.
     */
    private SignUpInteractor interactor;

    public SignUpNavigator(Application application) {
        app = (AppComponent) application;
    }

    public void setInteractor(SignUpInteractor interactor) {
        this.interactor = interactor;
    }

    /**
     * The three show methods differ only in the builder used and the method that yields its
     * screen.
     */
    public void showPasswordScreen(LifecyclePresenter presenter, UserData dataPassedToButton) {
        presenter.renderState(new SignUpPasswordBuilder(app, dataPassedToButton).buildScreen());
    }

    public void showNameScreen(LifecyclePresenter presenter, UserData dataPassedToButton) {
        presenter.renderState(new SignUpNameComponent(app, dataPassedToButton).getScreen());
    }

    public void showEmailScreen(LifecyclePresenter presenter, UserData dataPassedToButton) {
        presenter.renderState(new SignUpEmailBuilder(app, dataPassedToButton).buildController());
    }

    public void showPhoneScreen(Router router, UserData userData) {
        // A null userData becomes an empty UserData, so the phone screen always gets an object to
        // fill.
        if (userData == null) {
            userData = new UserData();
        }
        // The phone screen is added only when the router has no root controller; otherwise the call does
        // nothing.
        if (!router.hasRootController()) {
            router.setRoot(RouterTransaction.with(new SignUpPhoneBuilder(app, userData).buildRouter().getController()));
        }
    }

    public void setRootPhoneScreen(Router router, UserData userData) {
        // Unlike showPhoneScreen, this calls setRoot without checking hasRootController and passes
        // userData on as given, even when null.
        router.setRoot(RouterTransaction.with(new SignUpPhoneBuilder(app, userData).buildRouter().getController()));
    }

    public void pushNameScreen(Router router, UserData userData) {
        // Uses pushController, whereas the other two router-based methods use setRoot.
        router.pushController(RouterTransaction.with(new SignUpNameComponent(app, userData).getScreen().getController()));
    }
}
