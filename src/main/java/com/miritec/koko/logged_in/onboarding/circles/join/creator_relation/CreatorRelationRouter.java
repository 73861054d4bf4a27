/*
 * Holds the creator-relation screen's single child interactor, along with the application, cast to
 * AppComponent, and the presenter.
 */
package com.miritec.koko.logged_in.onboarding.circles.join.creator_relation;

import android.app.Application;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.mvp.BaseRouter;

public class CreatorRelationRouter extends BaseRouter  {

    private CreatorRelationInteractor interactor10;
    private final AppComponent application;
    private final CreatorRelationPresenter presenter;


    public CreatorRelationRouter(Application application, CreatorRelationPresenter presenter) {
        this.application = (AppComponent) application;
        this.presenter = presenter;
    }

    /**
     * Stores only one child, so a second call replaces the first.
     */
    public void addChild(CreatorRelationInteractor interactor) {
        this.interactor10 = interactor;
    }
}
