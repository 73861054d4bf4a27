/*
 * Factory for the interactor's inner ScreenHandler: it gets an interactor from its provider and
 * asks LoveNoteModule to create a handler bound to it. The handler routes actions through that
 * interactor's router field.
 */
package com.miritec.koko.love_note;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class LoveNoteModule_ProvideScreenHandlerFactory implements Factory<LoveNoteInteractor.ScreenHandler> {

    private final LoveNoteModule module;
    private final Provider<LoveNoteInteractor> interactorProvider;

    public LoveNoteModule_ProvideScreenHandlerFactory(LoveNoteModule module, Provider<LoveNoteInteractor> interactorProvider) {
        assert module != null;
        this.module = module;
        assert interactorProvider != null;
        this.interactorProvider = interactorProvider;
    }

    @Override
    public LoveNoteInteractor.ScreenHandler get() {
        return provideScreenHandler();
    }

    public LoveNoteInteractor.ScreenHandler provideScreenHandler() {
        // Each call creates a new handler; a null interactor from the provider makes the
        // inner-class creation in createScreenHandler throw a NullPointerException.
        return Preconditions.checkNotNull(module.createScreenHandler(interactorProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<LoveNoteInteractor.ScreenHandler> create(LoveNoteModule module, Provider<LoveNoteInteractor> interactorProvider) {
        return new LoveNoteModule_ProvideScreenHandlerFactory(module, interactorProvider);
    }
}
