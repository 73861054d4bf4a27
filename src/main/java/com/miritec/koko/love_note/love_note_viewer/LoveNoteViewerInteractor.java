/*
 * Keeps the viewer's router, presenter and view data alongside the two schedulers passed to
 * BaseInteractor, and ties its resources to the presenter's view lifecycle.
 */
package com.miritec.koko.love_note.love_note_viewer;

import com.miritec.koko.love_note.ui.ViewLoveNotesData;
import com.miritec.kokocore.mvp.BaseInteractor;

import io.reactivex.Scheduler;

public class LoveNoteViewerInteractor extends BaseInteractor {

    private LoveNoteViewerRouter router;
    private LoveNoteViewerPresenter presenter;
    private ViewLoveNotesData viewData;

    public LoveNoteViewerInteractor(Scheduler subscribeScheduler,
                                    Scheduler observeScheduler,
                                    LoveNoteViewerPresenter presenter,
                                    LoveNoteViewerRouter router,
                                    ViewLoveNotesData viewData) {
        super(subscribeScheduler, observeScheduler);
        this.router = router;
        this.presenter = presenter;
        this.viewData = viewData;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * dispose runs after the base stop every time. The presenter calls this method whenever its
     * view detaches.
     */
    @Override
    public void onStop() {
        super.onStop();
        this.dispose();
    }

}
