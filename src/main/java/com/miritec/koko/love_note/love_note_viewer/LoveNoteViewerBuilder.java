/*
 * Builds the love-note viewer's parts from one ViewLoveNotesData. The constructor asks the app's
 * root subcomponent for a viewer graph keyed by that data and has it fill the router, interactor
 * and presenter fields. createScreen then wraps the same data in a bundle for a new controller.
 */
package com.miritec.koko.love_note.love_note_viewer;

import android.os.Bundle;

import com.miritec.koko.di.AppComponent;
import com.miritec.koko.love_note.ui.ViewLoveNotesData;
import com.miritec.kokocore.conductor.ControllerScreen;

import javax.inject.Inject;

public class LoveNoteViewerBuilder {
    @Inject
    LoveNoteViewerRouter router;

    @Inject
    LoveNoteViewerInteractor interactor;

    @Inject
    LoveNoteViewerPresenter presenter;

    private final ViewLoveNotesData viewData;

    public LoveNoteViewerBuilder(AppComponent applicationComponent, ViewLoveNotesData viewData) {
        this.viewData = viewData;
        applicationComponent.getRootSubcomponent()
                .loveNoteViewer(viewData)
                .inject(this);
    }

    public LoveNoteViewerRouter getRouter() {
        return router;
    }

    public ControllerScreen createScreen() {
        Bundle args = new Bundle();
        // This key must match the one LoveNoteViewerController reads. The controller later builds
        // its own builder from this bundled data.
        args.putParcelable("love_note_data", viewData);
        return new ControllerScreen(new LoveNoteViewerController(args));
    }

    public LoveNoteViewerPresenter getPresenter() {
        return presenter;
    }
}
