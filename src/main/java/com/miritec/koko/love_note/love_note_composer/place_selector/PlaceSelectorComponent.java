package com.miritec.koko.love_note.love_note_composer.place_selector;

import dagger.Subcomponent;

/**
 * Subcomponent of the love note composer for its place selector.
 */
@Subcomponent(modules = {PlaceSelectorModule.class})
public interface PlaceSelectorComponent {
}
