/*
 * Dagger-style members injector that fills the router, presenter and interactor fields of an
 * AvatarHeaderBuilder from three providers. When these providers are the AvatarHeaderModule
 * factories, their order matters. Providing the router is what creates the interactor inside the
 * module, so the interactor provider must be read after the router provider.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.avatar_header;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AvatarHeaderBuilder_MembersInjector implements MembersInjector<AvatarHeaderBuilder> {
    private final Provider<AvatarHeaderRouter> routerProvider;
    private final Provider<AvatarHeaderPresenter> presenterProvider;
    private final Provider<AvatarHeaderInteractor> interactorProvider;

    public AvatarHeaderBuilder_MembersInjector(
            Provider<AvatarHeaderRouter> routerProvider,
            Provider<AvatarHeaderPresenter> presenterProvider,
            Provider<AvatarHeaderInteractor> interactorProvider) {

        // Active only with JVM assertions enabled; without them a null provider is stored and
        // fails at injection time.
        assert routerProvider != null;
        this.routerProvider = routerProvider;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
        assert interactorProvider != null;
        this.interactorProvider = interactorProvider;
    }

    @Override
    public void injectMembers(AvatarHeaderBuilder instance) {
        // Explicit check so a null builder fails with a clear message before any provider is asked
        // for a value.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Router comes first: with the module factories, this call creates the interactor that
        // interactorProvider returns two lines below; reading the interactor first would hit
        // checkNotNull and throw.
        instance.router = routerProvider.get();
        instance.presenter = presenterProvider.get();
        instance.interactor = interactorProvider.get();
    }

    public static MembersInjector<AvatarHeaderBuilder> create(Provider<AvatarHeaderRouter> routerProvider,
                                                              Provider<AvatarHeaderPresenter> presenterProvider,
                                                              Provider<AvatarHeaderInteractor> interactorProvider) {
        return new AvatarHeaderBuilder_MembersInjector(routerProvider, presenterProvider, interactorProvider);
    }
}
