/*
 * Connects the creator-relation view's attach and detach events to the interactor's start and
 * stop.
 */
package com.miritec.koko.logged_in.onboarding.circles.join.creator_relation;

import com.miritec.koko.presenter.LifecyclePresenter;

public class CreatorRelationPresenter<V extends CreatorRelationMvpView> extends LifecyclePresenter<V> {

    private CreatorRelationInteractor interactor;

    public void setInteractor(CreatorRelationInteractor interactor) {
        this.interactor = interactor;
    }

    @Override
    protected void onViewAttached(CreatorRelationMvpView view) {
        // setInteractor must have been called first, which provideRouter does; otherwise this
        // throws a NullPointerException.
        interactor.onStart();
    }

    @Override
    protected void onViewDetached(CreatorRelationMvpView view) {
        // Detaching the view stops the interactor, which disposes through BaseInteractor.
        interactor.onStop();
    }
}
