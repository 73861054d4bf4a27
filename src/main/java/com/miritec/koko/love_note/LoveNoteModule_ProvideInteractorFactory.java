/*
 * Factory that hands out whatever interactor LoveNoteModule currently holds, turning a null into a
 * NullPointerException through checkNotNull.
 */
package com.miritec.koko.love_note;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LoveNoteModule_ProvideInteractorFactory implements Factory<LoveNoteInteractor> {

    private final LoveNoteModule module;

    public LoveNoteModule_ProvideInteractorFactory(LoveNoteModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public LoveNoteInteractor get() {
        return provideInteractor();
    }

    public LoveNoteInteractor provideInteractor() {
        // Throws with this message if asked before the module's provideRouter has created an
        // interactor.
        return Preconditions.checkNotNull(module.provideInteractor(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<LoveNoteInteractor> create(LoveNoteModule module) {
        return new LoveNoteModule_ProvideInteractorFactory(module);
    }
}
