/*
 * Keeps the send-code presenter, the application cast to AppComponent, and the interactor that
 * SendCodeModule passes in later through addChild.
 */
package com.miritec.koko.logged_out.sign_in.phone_verification.send_code;

import android.app.Application;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.mvp.BaseRouter;

public class SendCodeRouter extends BaseRouter {

    private final SendCodePresenter presenter;
    private final AppComponent app;
    private SendCodeInteractor interactor;

    public SendCodeRouter(Application application, SendCodePresenter presenter) {
        // This cast throws ClassCastException unless the Application implements AppComponent.
        app = (AppComponent) application;
        this.presenter = presenter;
    }

    public void addChild(SendCodeInteractor interactor) {
        this.interactor = interactor;
    }
}
