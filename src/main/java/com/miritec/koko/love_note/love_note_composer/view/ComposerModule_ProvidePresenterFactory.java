/*
 * Dagger factory whose get() calls ComposerModule.providePresenter, which returns a new
 * ComposerPresenter on each call. A null result raises NullPointerException with the message
 * shown.
 */
package com.miritec.koko.love_note.love_note_composer.view;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ComposerModule_ProvidePresenterFactory implements Factory<ComposerPresenter<PlaceSelectorMvpView>> {
    private final ComposerModule module;

    public ComposerModule_ProvidePresenterFactory(ComposerModule module) {
        // Checked only when Java assertions are enabled.
        assert module != null;
        this.module = module;
    }

    public ComposerPresenter<PlaceSelectorMvpView> get() {
        return Preconditions.checkNotNull(module.providePresenter(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<ComposerPresenter<PlaceSelectorMvpView>> create(ComposerModule module) {
        return new ComposerModule_ProvidePresenterFactory(module);
    }
}
