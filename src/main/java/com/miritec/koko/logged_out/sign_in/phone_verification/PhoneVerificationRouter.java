/*
 * Switches the phone verification flow between screens. Each show method builds the screen object
 * for the user data and asks the given view to render it.
 */
package com.miritec.koko.logged_out.sign_in.phone_verification;

import android.app.Application;

import com.miritec.koko.di.AppComponent;
import com.miritec.koko.logged_out.UserData;
import com.miritec.koko.logged_out.sign_in.phone_verification.enter_code.EnterCodeHolder;
import com.miritec.koko.logged_out.sign_in.phone_verification.send_code.SendCodeScreen;
import com.miritec.koko.presenter.LifecyclePresenter;
import com.miritec.kokocore.mvp.BaseRouter;

public class PhoneVerificationRouter extends BaseRouter {

    private final AppComponent appComponent;
    private PhoneVerificationInteractor interactor;

    public PhoneVerificationRouter(Application application) {
        // The Application must implement AppComponent, or this cast throws ClassCastException; the
        // screens use it for their own injection.
        appComponent = (AppComponent) application;
    }

    public void setInteractor(final PhoneVerificationInteractor interactor) {
        this.interactor = interactor;
    }

    public void showSendCode(LifecyclePresenter view, UserData userData) {
        SendCodeScreen sendCodeScreen = new SendCodeScreen(appComponent, userData);
        view.renderState(sendCodeScreen.createScreen());
    }

    public void showEnterCode(LifecyclePresenter view, UserData userData) {
        // Building the holder injects an enter-code graph for userData right away. The fragment
        // inside the returned screen builds another holder when it initializes.
        EnterCodeHolder enterCodeScreen = new EnterCodeHolder(appComponent, userData);
        view.renderState(enterCodeScreen.createScreen());
    }
}
