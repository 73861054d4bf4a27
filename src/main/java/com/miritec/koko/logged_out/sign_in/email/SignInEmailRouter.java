/*
 * Router for email sign-in that keeps the application as an AppComponent, the presenter, and the
 * interactor set through addChild.
 */
package com.miritec.koko.logged_out.sign_in.email;

import android.app.Application;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.mvp.BaseRouter;

public class SignInEmailRouter extends BaseRouter {

    private final AppComponent application;
    private SignInEmailInteractor interactor;
    private final SignInEmailPresenter presenter;

    public SignInEmailRouter(Application application, SignInEmailPresenter presenter) {
        super();
        // Throws ClassCastException if the application does not implement AppComponent.
        this.application = (AppComponent) application;
        this.presenter = presenter;
    }

    public void addChild(SignInEmailInteractor interactor) {
        this.interactor = interactor;
    }
}
