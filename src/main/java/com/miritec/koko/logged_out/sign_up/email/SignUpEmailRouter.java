/*
 * Holds the app component, the presenter and the one interactor attached through addChild; a later
 * addChild call replaces the earlier interactor.
 */
package com.miritec.koko.logged_out.sign_up.email;

import android.app.Application;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.mvp.BaseRouter;

public class SignUpEmailRouter extends BaseRouter {
    private SignUpEmailInteractor interactor;
    private final AppComponent component;
    private final SignUpEmailPresenter presenter;
    public SignUpEmailRouter(Application application, SignUpEmailPresenter presenter) {
        // The application must implement AppComponent, or this cast throws ClassCastException.
        this.component = (AppComponent) application;
        this.presenter = presenter;
    }

    public void addChild(SignUpEmailInteractor interactor) {
        this.interactor = interactor;
    }
}
