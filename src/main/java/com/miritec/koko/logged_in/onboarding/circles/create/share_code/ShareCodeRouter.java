/*
 * Holds the presenter and the interactor registered through addChild, and reads the app component
 * from the application.
 */
package com.miritec.koko.logged_in.onboarding.circles.create.share_code;

import android.app.Application;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.mvp.BaseRouter;

public class ShareCodeRouter extends BaseRouter {

    private final ShareCodePresenter presenter;
    private final AppComponent appComponent;
    private ShareCodeInteractor interactor;

    public ShareCodeRouter(Application application, ShareCodePresenter presenter) {
        // The application object must implement AppComponent, or this cast throws
        // ClassCastException.
        this.appComponent = (AppComponent) application;
        this.presenter = presenter;
    }
    public void addChild(ShareCodeInteractor interactor) {
        this.interactor = interactor;
    }
}
