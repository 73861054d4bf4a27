/*
 * Controller that shows the composer as a dialog: initialize builds a new composer holder from the
 * application's AppComponent and keeps that holder's mediator, which onCreateView passes to a
 * LoveNoteComposerView inflated from the send-dialog layout.
 */
package com.miritec.koko.love_note.love_note_composer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.koko.R;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.BaseActivity;

class LoveNoteComposerDialog extends KokoBaseController {
    ComposerScreenPresenter mediator;

    public LoveNoteComposerDialog() {
        super();
    }

    @Override
    protected void initialize(BaseActivity activity) {
        AppComponent appComponent = (AppComponent) activity.getApplication();
        LoveNoteComposerHolder composerHolder = new LoveNoteComposerHolder(appComponent);
        mediator = composerHolder.getMediator();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // The container's context must be a BaseActivity, or this cast throws ClassCastException.
        initializeOnce((BaseActivity) container.getContext());
        return new LoveNoteComposerView(container.getContext(), mediator, R.layout.love_notes_send_dialog);
    }

}
