/*
 * Holds the presenter, the application cast to AppComponent, and a listener set after
 * construction. The cast throws ClassCastException if the Application does not implement
 * AppComponent.
 */
package com.miritec.koko.settings.home.profile_header;

import android.app.Application;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.mvp.BaseRouter;

public class ProfileHeaderRouter extends BaseRouter {

    private final AppComponent application;
    ProfileHeaderPresenter presenter;
    private ProfileHeaderPresenter listener;

    public ProfileHeaderRouter(Application application, ProfileHeaderPresenter presenter) {
        super();
        this.presenter = presenter;
        this.application = (AppComponent) application;
    }

    public void setListener(ProfileHeaderPresenter listener) {
        this.listener = listener;
    }
}
