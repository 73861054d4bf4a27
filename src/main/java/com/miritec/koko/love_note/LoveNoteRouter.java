/*
 * Opens the love-note screens: each show method builds the screen's objects, registers the child
 * with this router, and attaches the screen through the interactor's navigator. setInteractor has
 * to be called, and that interactor needs a navigator, before either show method runs.
 */
package com.miritec.koko.love_note;

import android.app.Application;

import com.miritec.koko.di.AppComponent;
import com.miritec.koko.love_note.love_note_composer.LoveNoteComposerHolder;
import com.miritec.koko.love_note.love_note_viewer.LoveNoteViewerBuilder;
import com.miritec.koko.love_note.ui.ViewLoveNotesData;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.BaseRouter;

public class LoveNoteRouter extends BaseRouter {
    private final AppComponent application;
    private LoveNoteInteractor interactor;

    public void setInteractor(LoveNoteInteractor interactor) {
        this.interactor = interactor;
    }

    public LoveNoteRouter(Application application) {
        // The cast requires the Application instance to also implement AppComponent; otherwise
        // construction throws ClassCastException.
        this.application = (AppComponent) application;
    }

    public void showComposer() {
        LoveNoteComposerHolder holder = new LoveNoteComposerHolder(application);
        addChild(holder.getController());
        // Start without a place so the composer loads the first saved one
        holder.getPresenter().setPlaceModel(null);
        ControllerScreen screen = holder.createDialogHelper();
        interactor.navigator.attachScreen(screen);
    }

    /**
     * The viewer gets the data as passed in, such as the preview the composer builds.
     */
    public void showViewer(ViewLoveNotesData data) {
        LoveNoteViewerBuilder builder = new LoveNoteViewerBuilder(application, data);
        addChild(builder.getRouter());
        interactor.navigator.attachScreen(builder.createScreen());
    }
}
