/*
 * Fills a builder's router, presenter and interactor fields from three providers, in that order,
 * each time injectMembers runs, asking each provider once per call.
 */
package com.miritec.koko.settings.home.profile_header;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProfileHeaderBuilder_MembersInjector
        implements MembersInjector<ProfileHeaderBuilder> {
    private final Provider<ProfileHeaderRouter> routerProvider;
    private final Provider<ProfileHeaderPresenter> presenterProvider;
    private final Provider<ProfileHeaderInteractor> interactorProvider;

    public ProfileHeaderBuilder_MembersInjector(
            Provider<ProfileHeaderRouter> routerProvider,
            Provider<ProfileHeaderPresenter> presenterProvider,
            Provider<ProfileHeaderInteractor> interactorProvider) {
        // These asserts run only when the JVM has assertions enabled; otherwise a null provider is
        // stored and fails later, at get.
        assert routerProvider != null;
        this.routerProvider = routerProvider;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
        assert interactorProvider != null;
        this.interactorProvider = interactorProvider;
    }

    public static MembersInjector<ProfileHeaderBuilder> create(
            Provider<ProfileHeaderRouter> routerProvider,
            Provider<ProfileHeaderPresenter> presenterProvider,
            Provider<ProfileHeaderInteractor> interactorProvider) {
        return new ProfileHeaderBuilder_MembersInjector(
                routerProvider, presenterProvider, interactorProvider);
    }

    @Override
    public void injectMembers(ProfileHeaderBuilder instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Router comes before interactor: the module's interactor factory returns the interactor
        // that createRouter builds, and throws if asked before any router has been made.
        instance.router = routerProvider.get();
        instance.presenter = presenterProvider.get();
        instance.interactor = interactorProvider.get();
    }
}
