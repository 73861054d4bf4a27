/*
 * Holds the phone screen's application component, presenter and interactor; the interactor is
 * attached afterwards through addChild, which the module calls right after creating it.
 */
package com.miritec.koko.logged_out.sign_up.phone;

import android.app.Application;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.mvp.BaseRouter;

public class SignUpPhoneRouter extends BaseRouter {
    private final AppComponent application;
    private SignUpPhoneInteractor interactor;
    private final SignUpPhonePresenter presenter;

    public SignUpPhoneRouter(Application application, SignUpPhonePresenter presenter) {
        // Throws ClassCastException if the Application does not implement AppComponent.
        this.application = (AppComponent) application;
        this.presenter = presenter;
    }

    public void addChild(SignUpPhoneInteractor interactor) {
        this.interactor = interactor;

    }
}
