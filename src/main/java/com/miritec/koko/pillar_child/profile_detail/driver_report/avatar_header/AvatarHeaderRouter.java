/*
 * Router for the avatar header. It keeps the application cast to AppComponent, the presenter given
 * at construction and the one set through setHeaderPresenter. AvatarHeaderModule passes the same
 * presenter in both places.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.avatar_header;

import android.app.Application;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.mvp.BaseRouter;

public class AvatarHeaderRouter extends BaseRouter{
    private final AppComponent app;
    private AvatarHeaderPresenter presenter;
    private AvatarHeaderPresenter headerPresenter;

    public AvatarHeaderRouter(Application application,
                              AvatarHeaderPresenter presenter) {
        this.presenter = presenter;
        // Throws ClassCastException if the Application does not implement AppComponent.
        this.app = (AppComponent) application;
    }

    public void setHeaderPresenter(
            AvatarHeaderPresenter headerPresenter) {
        this.headerPresenter = headerPresenter;
    }

}
