/*
 * Forwards its view's attach and detach to the interactor's start and stop.
 */
package com.miritec.koko.love_note.love_note_viewer;

import com.miritec.koko.presenter.LifecyclePresenter;

public class LoveNoteViewerPresenter<V extends LoveNoteViewerMvpView> extends LifecyclePresenter<V> {

    private LoveNoteViewerInteractor interactor;

    public LoveNoteViewerPresenter() {

    }

    public void setInteractor(LoveNoteViewerInteractor interactor) {
        this.interactor = interactor;
    }

    @Override
    protected void onViewAttached(V mvpView) {
        // setInteractor must have run before the first attach, or this throws
        // NullPointerException. The module's provideRouter does that wiring.
        interactor.onStart();
    }

    @Override
    protected void onViewDetached(V mvpView) {
        interactor.onStop();
    }
}
