/*
 * Holds the application cast to AppComponent, the presenter and, once addChild is called, the
 * interactor.
 */
package com.miritec.koko.logged_out.sign_up.password;

import android.app.Application;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.mvp.BaseRouter;

public class SignUpPasswordRouter extends BaseRouter {
    private SignUpPasswordInteractor interactor;
    private final AppComponent app;
    private final SignUpPasswordPresenter presenter;

    public SignUpPasswordRouter(Application app, SignUpPasswordPresenter presenter) {
        // Throws ClassCastException if the Application does not implement AppComponent.
        this.app=(AppComponent)app;
        this.presenter=presenter;
    }

    public void addChild(SignUpPasswordInteractor interactor) {
        this.interactor=interactor;
    }
}
