/*
 * Fills a builder's three package-visible fields from providers held since construction, asking
 * for the router, then the presenter, then the interactor.
 */
package com.miritec.koko.circlecode.circlecodeinvite;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CircleCodeInviteBuilder_MembersInjector implements MembersInjector<CircleCodeInviteBuilder> {
    private final Provider<InviteRouter> routerProvider;

    private final Provider<InvitePresenter> presenterProvider;

    private final Provider<CircleCodeInviteInteractor> interactorProvider;

    public CircleCodeInviteBuilder_MembersInjector(
            Provider<InviteRouter> routerProvider,
            Provider<InvitePresenter> presenterProvider,
            Provider<CircleCodeInviteInteractor> interactorProvider) {
        // These asserts only check for null when the JVM runs with assertions enabled.
        assert routerProvider != null;
        this.routerProvider = routerProvider;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
        assert interactorProvider != null;
        this.interactorProvider = interactorProvider;
    }

    public static MembersInjector<CircleCodeInviteBuilder> create(
            Provider<InviteRouter> routerProvider,
            Provider<InvitePresenter> presenterProvider,
            Provider<CircleCodeInviteInteractor> interactorProvider) {
        return new CircleCodeInviteBuilder_MembersInjector(
                routerProvider, presenterProvider, interactorProvider);
    }

    @Override
    public void injectMembers(CircleCodeInviteBuilder instance) {
        // A null target is rejected before any provider is asked for a value.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The router comes first because the interactor provider may read the module's stored
        // interactor, which is only set once the router provider has built it; reversing these
        // lines would make that read fail.
        instance.router = routerProvider.get();
        instance.presenter = presenterProvider.get();
        instance.interactor = interactorProvider.get();
    }
}
