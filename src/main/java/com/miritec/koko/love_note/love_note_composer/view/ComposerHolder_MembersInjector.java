/*
 * Dagger members injector for ComposerHolder. It keeps one provider per injected field, and
 * injectMembers writes a newly requested value into each field of the given holder.
 */
package com.miritec.koko.love_note.love_note_composer.view;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ComposerHolder_MembersInjector implements MembersInjector<ComposerHolder> {
    private final Provider<ComposerRouter> routerProvider;
    private final Provider<ComposerPresenter<PlaceSelectorMvpView>> presenterProvider;
    private final Provider<ComposerInteractor> interactorProvider;

    public ComposerHolder_MembersInjector(Provider<ComposerRouter> routerProvider, Provider<ComposerPresenter<PlaceSelectorMvpView>> presenterProvider, Provider<ComposerInteractor> interactorProvider) {
        assert routerProvider != null;
        this.routerProvider = routerProvider;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
        assert interactorProvider != null;
        this.interactorProvider = interactorProvider;
    }

    public static MembersInjector<ComposerHolder> create(Provider<ComposerRouter> routerProvider, Provider<ComposerPresenter<PlaceSelectorMvpView>> presenterProvider, Provider<ComposerInteractor> interactorProvider) {
        return new ComposerHolder_MembersInjector(routerProvider, presenterProvider, interactorProvider);
    }

    public void injectMembers(ComposerHolder instance) {
        // A null holder fails at once with NullPointerException instead of being skipped.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // Each provider is asked once per injection, in order: router, then presenter, then
            // interactor. Whether the router and presenter share the interactor stored here
            // depends on how the providers are scoped.
            instance.router = this.routerProvider.get();
            instance.presenter = this.presenterProvider.get();
            instance.interactor = this.interactorProvider.get();
        }
    }
}
