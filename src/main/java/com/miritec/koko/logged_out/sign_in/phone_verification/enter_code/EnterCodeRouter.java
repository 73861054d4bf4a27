/*
 * Holds the enter-code presenter, the application cast to AppComponent, and an interactor that is
 * supplied later through addChild.
 */
package com.miritec.koko.logged_out.sign_in.phone_verification.enter_code;

import android.app.Application;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.mvp.BaseRouter;

public class EnterCodeRouter extends BaseRouter {
    private final EnterCodePresenter presenter;
    private final AppComponent app;
    private EnterCodeInteractor interactor;

    public EnterCodeRouter(Application application, EnterCodePresenter presenter) {
        // This cast throws ClassCastException unless the Application also implements AppComponent.
        app = (AppComponent) application;
        this.presenter = presenter;
    }

    public void addChild(EnterCodeInteractor interactor) {
        this.interactor = interactor;
    }
}
