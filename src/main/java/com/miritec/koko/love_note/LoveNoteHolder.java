/*
 * Gets the love-note router and interactor by injecting itself through the root subcomponent's
 * love-note component as soon as it is constructed.
 */
package com.miritec.koko.love_note;

import com.miritec.koko.di.AppComponent;

import javax.inject.Inject;

public class LoveNoteHolder {
    @Inject
    LoveNoteRouter router;
    @Inject
    LoveNoteInteractor interactor;

    public LoveNoteHolder(AppComponent component) {
        component.getRootSubcomponent().getLoveNoteComponent().inject(this);
    }

    public LoveNoteInteractor getInteractor() {
        return interactor;
    }
}
