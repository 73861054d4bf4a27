package com.miritec.koko.love_note.love_note_composer.place_selector;

import dagger.Module;

/**
 * Module of the place selector subcomponent; its listener comes from the composer's module.
 */
@Module
public class PlaceSelectorModule {
}
