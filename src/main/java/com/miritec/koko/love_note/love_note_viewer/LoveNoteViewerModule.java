/*
 * Supplies the viewer's presenter, router and interactor for one ViewLoveNotesData. provideRouter
 * builds the router and interactor together, wires the interactor into both the router and the
 * presenter, and keeps it in a field that provideInteractor later returns.
 */
package com.miritec.koko.love_note.love_note_viewer;

import android.app.Application;

import com.miritec.koko.love_note.ui.ViewLoveNotesData;

import dagger.Module;
import dagger.Provides;

import io.reactivex.Scheduler;

@Module
public class LoveNoteViewerModule {

    private LoveNoteViewerInteractor interactor;
    private ViewLoveNotesData viewData;

    public LoveNoteViewerModule(ViewLoveNotesData viewData) {
        this.viewData = viewData;
    }

    @Provides
    public LoveNoteViewerPresenter providePresenter() {
        // Returns a new presenter on each call; nothing here caches it.
        return new LoveNoteViewerPresenter();
    }

    @Provides
    LoveNoteViewerInteractor provideInteractor() {
        // Holds null until provideRouter has run, and each later provideRouter call replaces it.
        return interactor;
    }

    @Provides
    LoveNoteViewerRouter provideRouter(Application application,
                                       Scheduler subscribeScheduler,
                                       Scheduler observeScheduler,
                                       LoveNoteViewerPresenter presenter) {
        LoveNoteViewerRouter router = new LoveNoteViewerRouter(application, presenter);
        this.interactor = new LoveNoteViewerInteractor(subscribeScheduler, observeScheduler, presenter, router, viewData);
        router.addChild(interactor);
        presenter.setInteractor(interactor);

        return router;
    }
}
