/*
 * Fills a ManualAddContactInjector's three package-visible fields from three providers. It sets
 * the router first, then the view presenter, then the interactor, and calls each provider's get
 * once per injection. The module creates and stores the interactor only while building the router.
 * That is why fetching the router first matters when the interactor provider reads the stored
 * value. The static create method and the constructor only record the providers.
 */
package com.miritec.koko.safety.emergency_contacts.add_manual;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ManualAddContactInjector_MembersInjector implements MembersInjector<ManualAddContactInjector> {
    private final Provider<ManualAddContactRouter> routerProvider;
    private final Provider<ManualAddContactViewPresenter> viewPresenterProvider;
    private final Provider<ManualAddContactPresenter> interactorProvider;

    public ManualAddContactInjector_MembersInjector(Provider<ManualAddContactRouter> routerProvider, Provider<ManualAddContactViewPresenter> viewPresenterProvider, Provider<ManualAddContactPresenter> interactorProvider) {
        // These asserts run only when the JVM has assertions enabled. Without them, a null
        // provider is stored and fails with NullPointerException at the first injectMembers call.
        assert routerProvider != null;
        this.routerProvider = routerProvider;
        assert viewPresenterProvider != null;
        this.viewPresenterProvider = viewPresenterProvider;
        assert interactorProvider != null;
        this.interactorProvider = interactorProvider;
    }

    public static MembersInjector<ManualAddContactInjector> create(Provider<ManualAddContactRouter> routerProvider, Provider<ManualAddContactViewPresenter> viewPresenterProvider, Provider<ManualAddContactPresenter> interactorProvider) {
        return new ManualAddContactInjector_MembersInjector(routerProvider, viewPresenterProvider, interactorProvider);
    }

    @Override
    public void injectMembers(ManualAddContactInjector instance) {
        // A null target is rejected before any provider is called, so no objects are built for it.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.router = this.routerProvider.get();
        instance.viewPresenter = this.viewPresenterProvider.get();
        instance.interactor = this.interactorProvider.get();
    }
}
