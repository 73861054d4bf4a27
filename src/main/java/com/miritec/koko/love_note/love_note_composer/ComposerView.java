/*
 * Contract that the composer screen presenter drives. The presenter pushes the place cell, the
 * user list and the selection listener into the view, reads back the message text and a stream of
 * preview events, and can close the view.
 */
package com.miritec.koko.love_note.love_note_composer;

import com.miritec.koko.love_note.ui.PlaceCellUiModel;
import com.miritec.koko.love_note.ui.user_selector.LoveNoteUser;
import com.miritec.koko.love_note.ui.user_selector.LoveNoteUserAdapter;
import com.miritec.kokocore.mvp.MvpView;

import io.reactivex.Observable;

import java.util.List;

public interface ComposerView extends MvpView {
    void setPlaceCellUi(PlaceCellUiModel placeCellUi);

    Observable<Object> getPreviewObservable();

    String getMessage();

    void close();

    void setUsers(List<LoveNoteUser> users);

    void setUserSelectedListener(LoveNoteUserAdapter.OnUserSelectedListener listener);
}
