/*
 * Holds the application as AppComponent, the presenter, and the interactor that CodeModule
 * registers through addChild.
 */
package com.miritec.koko.logged_in.onboarding.circles.code;

import android.app.Application;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.mvp.BaseRouter;

public class CodeRouter extends BaseRouter {
    private final AppComponent appComponent;
    private final CodePresenter presenter;
    private CodeInteractor interactor;

    public CodeRouter(Application application, CodePresenter presenter) {
        // Throws ClassCastException if the Application does not implement AppComponent.
        appComponent = (AppComponent) application;
        this.presenter = presenter;
    }

    public void addChild(CodeInteractor interactor) {
        this.interactor = interactor;
    }
}
