/*
 * Holds the application cast to AppComponent, the presenter, and the interactor registered through
 * addChild. The constructor's cast fails if the application does not implement AppComponent.
 */
package com.miritec.koko.logged_out.sign_up.name;

import android.app.Application;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.mvp.BaseRouter;

public class SignUpNameRouter extends BaseRouter {

    private final AppComponent application;
    private final SignUpNamePresenter presenter;

    private SignUpNameInteractor interactor;

    public SignUpNameRouter(Application application, SignUpNamePresenter presenter) {
        this.application = (AppComponent) application;
        this.presenter = presenter;
    }

    public void addChild(SignUpNameInteractor child) {
        interactor = child;
    }
}
