/*
 * Members injector that sets a LoveNoteHolder's router and interactor fields from two providers,
 * asking each provider once per injectMembers call.
 */
package com.miritec.koko.love_note;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class LoveNoteHolder_MembersInjector implements MembersInjector<LoveNoteHolder> {

    private final Provider<LoveNoteRouter> routerProvider;
    private final Provider<LoveNoteInteractor> interactorProvider;

    public LoveNoteHolder_MembersInjector(Provider<LoveNoteRouter> routerProvider, Provider<LoveNoteInteractor> interactorProvider) {

        // These asserts run only when Java assertions are enabled; otherwise a null provider first
        // shows up as a NullPointerException inside injectMembers.
        assert routerProvider != null;
        this.routerProvider = routerProvider;
        assert interactorProvider != null;
        this.interactorProvider = interactorProvider;
    }

    public static MembersInjector<LoveNoteHolder> create(Provider<LoveNoteRouter> routerProvider, Provider<LoveNoteInteractor> interactorProvider) {
        return new LoveNoteHolder_MembersInjector(routerProvider, interactorProvider);
    }

    @Override
    public void injectMembers(LoveNoteHolder instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The router comes first: LoveNoteModule.provideInteractor returns a non-null interactor
        // only after its provideRouter has run.
        instance.router = routerProvider.get();
        instance.interactor = interactorProvider.get();
    }
}
