/*
 * Factory that asks LoveNoteComposerModule for a mediator on each get(), so every call yields a
 * new ComposerScreenPresenter; a null result throws through checkNotNull.
 */
package com.miritec.koko.love_note.love_note_composer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LoveNoteComposerModule_ProvideMediatorFactory implements Factory<ComposerScreenPresenter> {

    private final LoveNoteComposerModule module;

    public LoveNoteComposerModule_ProvideMediatorFactory(LoveNoteComposerModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public ComposerScreenPresenter get() {
        // get() only delegates to provideMediator, which is also public for direct calls.
        return provideMediator();
    }

    public ComposerScreenPresenter provideMediator() {
        return Preconditions.checkNotNull(module.provideMediator(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<ComposerScreenPresenter> create(LoveNoteComposerModule module) {
        return new LoveNoteComposerModule_ProvideMediatorFactory(module);
    }
}
