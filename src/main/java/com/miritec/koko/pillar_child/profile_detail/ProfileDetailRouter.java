/*
 * Holds the application as an AppComponent, the presenter, and the interactor set by
 * ProfileDetailModule.
 */
package com.miritec.koko.pillar_child.profile_detail;

import android.app.Application;

import com.miritec.koko.di.AppComponent;

public class ProfileDetailRouter {
    private final ProfileDetailPresenter presenter;
    private final AppComponent activity;
    private ProfileDetailInteractor interactor;

    public ProfileDetailRouter(Application application, ProfileDetailPresenter presenter) {
        // The cast throws ClassCastException unless the application implements AppComponent.
        this.activity = (AppComponent)application;
        this.presenter = presenter;
    }

    public void setInteractor(ProfileDetailInteractor interactor) {
        this.interactor = interactor;
    }
}
