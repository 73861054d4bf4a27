/*
 * Dagger subcomponent that builds love-note objects from LoveNoteModule and opens child scopes for
 * the viewer and the composer, each set up from the module passed in.
 */
package com.miritec.koko.love_note;

import com.miritec.koko.love_note.love_note_composer.LoveNoteComposerComponent;
import com.miritec.koko.love_note.love_note_composer.LoveNoteComposerModule;
import com.miritec.koko.love_note.love_note_viewer.LoveNoteViewerInjector;
import com.miritec.koko.love_note.love_note_viewer.LoveNoteViewerModule;

import dagger.Subcomponent;

@Subcomponent(
        modules = {
                LoveNoteModule.class,
        }
)
public interface LoveNoteComponent {
    LoveNoteViewerInjector createViewerInjector(LoveNoteViewerModule module);

    LoveNoteComposerComponent createConfirmationComponent(LoveNoteComposerModule module);

    // Fills the holder's injected router and interactor fields.
    void inject(LoveNoteHolder holder);
}
