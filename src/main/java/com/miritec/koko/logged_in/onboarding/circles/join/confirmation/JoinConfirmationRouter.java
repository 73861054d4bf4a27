/*
 * Keeps the app component, the presenter it was built with and, once addChild runs, the
 * confirmation interactor. It defines no navigation of its own.
 */
package com.miritec.koko.logged_in.onboarding.circles.join.confirmation;

import android.app.Application;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.mvp.BaseRouter;

public class JoinConfirmationRouter extends BaseRouter {

    private final AppComponent app;
    private final JoinConfirmationPresenter presenter;
    private JoinConfirmationInteractor interactor;


    public JoinConfirmationRouter(Application application, JoinConfirmationPresenter presenter) {
        // Throws ClassCastException if the application does not implement AppComponent.
        this.app = (AppComponent) application;
        this.presenter = presenter;

    }

    public void addChild(JoinConfirmationInteractor interactor) {
        this.interactor = interactor;
    }

}
