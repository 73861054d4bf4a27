/*
 * Fills a ProfileFlow's router, presenter, interactor and member repository fields from four
 * providers held since construction. create is a static shortcut for the constructor, and
 * injectMembers does the assignment each time it is called.
 */
package com.miritec.koko.pillar_child.profile;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.miritec.model_store.repository.MemberRepository;

public final class ProfileFlow_MembersInjector implements MembersInjector<ProfileFlow> {
    private final Provider<ProfileRouter> routerProvider;

    private final Provider<ProfilePresenter> presenterProvider;

    private final Provider<PillarChildProfilePresenter> interactorProvider;

    private final Provider<MemberRepository> modelStoreProvider;

    public ProfileFlow_MembersInjector(
            Provider<ProfileRouter> routerProvider,
            Provider<ProfilePresenter> presenterProvider,
            Provider<PillarChildProfilePresenter> interactorProvider,
            Provider<MemberRepository> modelStoreProvider) {
        // These checks only run when Java assertions are enabled; otherwise a null provider is
        // stored and fails with a NullPointerException when injectMembers calls it.
        assert routerProvider != null;
        this.routerProvider = routerProvider;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
        assert interactorProvider != null;
        this.interactorProvider = interactorProvider;
        assert modelStoreProvider != null;
        this.modelStoreProvider = modelStoreProvider;
    }

    public static MembersInjector<ProfileFlow> create(
            Provider<ProfileRouter> routerProvider,
            Provider<ProfilePresenter> presenterProvider,
            Provider<PillarChildProfilePresenter> interactorProvider,
            Provider<MemberRepository> modelStoreProvider) {
        return new ProfileFlow_MembersInjector(
                routerProvider, presenterProvider, interactorProvider, modelStoreProvider);
    }

    @Override
    public void injectMembers(ProfileFlow instance) {
        // A null target is rejected up front rather than failing on the first field write.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each field gets its own get() call, so whether two ProfileFlows share an object depends
        // on how each provider is scoped.
        instance.router = routerProvider.get();
        instance.presenter = presenterProvider.get();
        instance.interactor = interactorProvider.get();
        instance.modelStore = modelStoreProvider.get();
    }
}
