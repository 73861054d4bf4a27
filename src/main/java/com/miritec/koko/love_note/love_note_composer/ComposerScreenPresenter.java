/*
 * Presenter for the composer screen. It forwards the view's attach and detach to a
 * LoveNoteComposerPresenter listener and relays data calls to the attached ComposerView. With no
 * view attached, it does nothing or returns a neutral value.
 */
package com.miritec.koko.love_note.love_note_composer;

import com.miritec.koko.love_note.ui.PlaceCellUiModel;
import com.miritec.koko.love_note.ui.user_selector.LoveNoteUser;
import com.miritec.koko.love_note.ui.user_selector.LoveNoteUserAdapter;
import com.miritec.koko.presenter.LifecyclePresenter;

import io.reactivex.Observable;

import java.util.List;

public class ComposerScreenPresenter<V extends ComposerView> extends LifecyclePresenter<V> {
    /**
     * Must be set before the view attaches or detaches and before refresh2 is called, since those
     * calls use it without a null check.
     */
    private LoveNoteComposerPresenter listener;

    public void setListener(LoveNoteComposerPresenter listener) {
        this.listener = listener;
    }

    @Override
    protected void onViewAttached(V view) {
        listener.onStart();
    }

    @Override
    protected void onViewDetached(V view) {
        listener.onStop();
    }

    public void refresh2() {
        listener.dismiss();
    }

    public void setPlaceCellUi2(PlaceCellUiModel placeUIData) {
        if (getView() != null) getView().setPlaceCellUi(placeUIData);
    }

    public Observable<Object> getPreviewObservable2() {
        // With no view attached this returns Observable.empty(), which completes at once without
        // emitting, so subscribers receive no preview events.
        if (getView() != null) return getView().getPreviewObservable();
        else return Observable.empty();
    }

    public String getMessage2() {
        // Returns null when no view is attached, so callers must handle a missing message.
        if (getView() != null) return getView().getMessage();
        else return null;
    }

    public void closeView() {
        if (getView() != null) getView().close();
    }

    public void setUsers2(List<LoveNoteUser> items) {
        if (getView() != null) getView().setUsers(items);
    }

    public void setUserSelectedListener2(LoveNoteUserAdapter.OnUserSelectedListener listener) {
        if (getView() != null) getView().setUserSelectedListener(listener);
    }

}
