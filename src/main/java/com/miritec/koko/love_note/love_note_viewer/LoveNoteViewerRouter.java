/*
 * Holds the application cast to AppComponent, the presenter, and the interactor that the module's
 * provideRouter attaches.
 */
package com.miritec.koko.love_note.love_note_viewer;

import android.app.Application;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.mvp.BaseRouter;

public class LoveNoteViewerRouter extends BaseRouter {

    private final AppComponent application;
    private final LoveNoteViewerPresenter presenter;
    private LoveNoteViewerInteractor interactor;

    public LoveNoteViewerRouter(Application application, LoveNoteViewerPresenter presenter) {
        // Throws ClassCastException if the application does not implement AppComponent.
        this.application = (AppComponent) application;
        this.presenter = presenter;
    }

    public void addChild(LoveNoteViewerInteractor interactor) {
        this.interactor = interactor;
    }
}
