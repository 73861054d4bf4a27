/*
 * Factory that returns the composer presenter LoveNoteComposerModule currently keeps, which is the
 * one its last provideController call created.
 */
package com.miritec.koko.love_note.love_note_composer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LoveNoteComposerModule_ProvidePresenterFactory implements Factory<LoveNoteComposerPresenter> {

    private final LoveNoteComposerModule module;

    public LoveNoteComposerModule_ProvidePresenterFactory(LoveNoteComposerModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public LoveNoteComposerPresenter get() {
        return providePresenter();
    }

    public LoveNoteComposerPresenter providePresenter() {
        // Throws with this message if asked before provideController has run, because the module's
        // field is still null then.
        return Preconditions.checkNotNull(module.providePresenter(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<LoveNoteComposerPresenter> create(LoveNoteComposerModule module) {
        return new LoveNoteComposerModule_ProvidePresenterFactory(module);
    }
}
