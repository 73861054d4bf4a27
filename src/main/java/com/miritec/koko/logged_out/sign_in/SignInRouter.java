/*
 * Shows the sign-in screens. Some methods hand a built screen to the presenter that asked, others
 * put a controller straight into a Conductor router, and phone verification is attached as a child
 * flow that is started at once. The AppComponent cast from the Application feeds every screen
 * builder.
 */
package com.miritec.koko.logged_out.sign_in;

import android.app.Application;

import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.logged_out.UserData;
import com.miritec.koko.logged_out.sign_in.email.SignInEmailPresenter;
import com.miritec.koko.logged_out.sign_in.email.SignInEmailBuilder;
import com.miritec.koko.logged_out.sign_in.password.SignInPasswordBuilder;
import com.miritec.koko.logged_out.sign_in.phone.SignInPhoneBuilder;
import com.miritec.koko.logged_out.sign_in.phone.SignInPhonePresenter;
import com.miritec.koko.logged_out.sign_in.phone_verification.PhoneVerificationHolder;
import com.miritec.koko.presenter.LifecyclePresenter;
import com.miritec.kokocore.mvp.BaseRouter;

public class SignInRouter extends BaseRouter {
    private final AppComponent application;
    /**
     * Set by the SignInInteractor constructor.
     */
    private SignInInteractor interactor;

    public SignInRouter(Application application) {
        this.application = (AppComponent) application;
    }

    public void setInteractor(SignInInteractor interactor) {
        this.interactor = interactor;
    }

    void showPhoneVerification(LifecyclePresenter presenter, UserData userData) {
        PhoneVerificationHolder phoneVerificationHolder = new PhoneVerificationHolder(application);
        // The holder's router is added as a child before its interactor gets the view and the user
        // data and is started; onStart comes last, so it runs with both set.
        addChild(phoneVerificationHolder.getRouter());
        phoneVerificationHolder.getInteractor().setView(presenter);
        phoneVerificationHolder.getInteractor().setUserData(userData);
        phoneVerificationHolder.getInteractor().onStart();
    }

    void showPasswordScreen(LifecyclePresenter presenter, UserData userData) {
        // The password screen is built with the user data and passed to renderState on the
        // presenter that asked, rather than pushed onto a Conductor router.
        presenter.renderState(new SignInPasswordBuilder(application, userData).buildScreen());
    }

    void showEmailScreen(SignInPhonePresenter presenter) {
        presenter.dismissAlert(new SignInEmailBuilder(application).createRouter());
    }

    void showPhoneScreen(SignInEmailPresenter presenter) {
        presenter.removeChild(new SignInPhoneBuilder(application, true).createRouter());
    }

    void showPhoneScreenWithRouter(Router router) {
        // The phone screen is pushed only when the router has no root controller. showPasswordWithRouter pushes
        // without such a check.
        if (!router.hasRootController()) {
            router.setRoot(RouterTransaction.with(new SignInPhoneBuilder(application, false).createRouter().getController()));
        }
    }

    void showPasswordWithRouter(Router router, UserData userData) {
        // Each call adds another password controller to the back stack, so calling it twice stacks
        // two of them.
        router.pushController(RouterTransaction.with(new SignInPasswordBuilder(application, userData).buildScreen().getController()));
    }
}
