/*
 * Dagger subcomponent for the composer: it fills a composer holder from LoveNoteComposerModule,
 * exposes a composer injector, and opens a child scope for place selection.
 */
package com.miritec.koko.love_note.love_note_composer;

import com.miritec.koko.love_note.love_note_composer.place_selector.PlaceSelectorComponent;
import com.miritec.koko.love_note.love_note_composer.place_selector.PlaceSelectorModule;
import com.miritec.koko.love_note.love_note_composer.view.ComposerInjector;

import dagger.Subcomponent;

@Subcomponent(
        modules = {
                LoveNoteComposerModule.class,
        }
)
public interface LoveNoteComposerComponent {
    void inject(LoveNoteComposerHolder holder);

    PlaceSelectorComponent createSubcomponent(PlaceSelectorModule module);

    ComposerInjector composerInjector();
}
