/*
 * Holds the screen's presenter, the application cast to AppComponent, and one listener set through
 * addChild; a second addChild replaces the first.
 */
package com.miritec.koko.logged_out.sign_in.phone;

import android.app.Application;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.mvp.BaseRouter;

public class SignInPhoneRouter extends BaseRouter {
    private SignInPhoneListener listener;

    private final SignInPhonePresenter presenter;
    private final AppComponent application;

    public SignInPhoneRouter(Application application, SignInPhonePresenter presenter) {
        // Throws ClassCastException if the Application does not implement AppComponent.
        this.application = (AppComponent) application;
        this.presenter = presenter;
    }

    public void addChild(SignInPhoneListener listener) {
        this.listener = listener;
    }
}
