/*
 * Dagger factory for ComposerRouter. Each get() takes an Application, a presenter and an
 * interactor from its providers and passes them to ComposerModule.provideRouter. That builds a new
 * router whose constructor sets that interactor on that presenter.
 */
package com.miritec.koko.love_note.love_note_composer.view;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ComposerModule_ProvideRouterFactory implements Factory<ComposerRouter> {
    private final ComposerModule module;
    private final Provider<Application> applicationProvider;
    private final Provider<ComposerPresenter<PlaceSelectorMvpView>> presenterProvider;
    private final Provider<ComposerInteractor> interactorProvider;

    public ComposerModule_ProvideRouterFactory(ComposerModule module, Provider<Application> applicationProvider, Provider<ComposerPresenter<PlaceSelectorMvpView>> presenterProvider, Provider<ComposerInteractor> interactorProvider) {
        // These asserts run only when Java assertions are enabled; otherwise a null is stored and
        // shows up as NullPointerException in get().
        assert module != null;
        this.module = module;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
        assert interactorProvider != null;
        this.interactorProvider = interactorProvider;
    }

    public ComposerRouter get() {
        // Calling get() twice builds two routers and calls setInteractor twice. If the presenter
        // provider returns the same instance, the presenter is left pointing at whichever
        // interactor came last.
        return Preconditions.checkNotNull(module.provideRouter(applicationProvider.get(), presenterProvider.get(), interactorProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<ComposerRouter> create(ComposerModule module, Provider<Application> applicationProvider, Provider<ComposerPresenter<PlaceSelectorMvpView>> presenterProvider, Provider<ComposerInteractor> interactorProvider) {
        return new ComposerModule_ProvideRouterFactory(module, applicationProvider, presenterProvider, interactorProvider);
    }
}
