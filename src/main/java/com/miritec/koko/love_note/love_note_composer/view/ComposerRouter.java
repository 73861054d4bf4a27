/*
 * Router for the place selector. It owns the interactor through BaseRouter and links it to the
 * presenter so the presenter's lifecycle calls reach it.
 */
package com.miritec.koko.love_note.love_note_composer.view;

import android.app.Application;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.mvp.BaseRouter;

public class ComposerRouter extends BaseRouter<ComposerInteractor> {
    protected final AppComponent appComponent;
    protected final ComposerPresenter<PlaceSelectorMvpView> presenter;

    public ComposerRouter(Application application, ComposerPresenter<PlaceSelectorMvpView> presenter, ComposerInteractor interactor) {
        super(interactor);
        // Throws ClassCastException if the Application does not implement AppComponent.
        this.appComponent = (AppComponent) application;
        this.presenter = presenter;
        this.presenter.setInteractor(interactor);
    }
}
