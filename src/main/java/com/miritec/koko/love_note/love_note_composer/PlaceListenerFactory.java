/*
 * Dagger factory that supplies the PlaceSelectionListener by calling
 * LoveNoteComposerModule.providePlaceSelectorListener on every get(); this class caches nothing.
 */
package com.miritec.koko.love_note.love_note_composer;

import com.miritec.koko.love_note.love_note_composer.view.PlaceSelectionListener;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PlaceListenerFactory implements Factory<PlaceSelectionListener> {
    private final LoveNoteComposerModule module;

    public PlaceListenerFactory(LoveNoteComposerModule module) {
        // Checked only when Java assertions are enabled; otherwise a null module shows up as
        // NullPointerException in get().
        assert module != null;
        this.module = module;
    }

    public PlaceSelectionListener get() {
        // Throws NullPointerException with this message if providePlaceSelectorListener returns null, so
        // callers never receive a null listener.
        return Preconditions.checkNotNull(module.providePlaceSelectorListener(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<PlaceSelectionListener> create(LoveNoteComposerModule module) {
        return new PlaceListenerFactory(module);
    }
}
