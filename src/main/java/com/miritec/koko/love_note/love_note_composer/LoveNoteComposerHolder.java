/*
 * Gets the composer's mediator, controller and presenter by injecting itself through the root
 * subcomponent's composer component on construction, and builds a dialog screen for the composer
 * on request.
 */
package com.miritec.koko.love_note.love_note_composer;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.ControllerScreen;

import javax.inject.Inject;

public class LoveNoteComposerHolder {

    public ComposerScreenPresenter getMediator() {
        return mediator;
    }

    @Inject
    ComposerScreenPresenter mediator;

    @Inject
    ComposerController controller;

    @Inject
    LoveNoteComposerPresenter presenter;

    public LoveNoteComposerHolder(AppComponent component) {
        component.getRootSubcomponent().getLoveNoteComposerComponent().inject(this);
    }

    public ComposerController getController() {
        return controller;
    }

    public LoveNoteComposerPresenter getPresenter() {
        return presenter;
    }

    /**
     * Each call wraps a new LoveNoteComposerDialog, which builds its own holder rather than
     * reading this one's fields.
     */
    public ControllerScreen createDialogHelper() {
        return new ControllerScreen(new LoveNoteComposerDialog());
    }
}
