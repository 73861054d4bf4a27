/*
 * Fills a CheckInInjector's three package-private fields, taking one value from each of three
 * Providers on every injectMembers call; create is a static factory equivalent to the constructor.
 */
package com.miritec.koko.places.checkin;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CheckInInjector_MembersInjector implements MembersInjector<CheckInInjector> {
    private final Provider<CheckInInteractor> interactorProvider;

    private final Provider<CheckInRouter> routerProvider;

    private final Provider<CheckInPresenter> presenterProvider;

    public CheckInInjector_MembersInjector(
            Provider<CheckInInteractor> interactorProvider,
            Provider<CheckInRouter> routerProvider,
            Provider<CheckInPresenter> presenterProvider) {
        // These asserts run only when assertions are enabled; with them off, a null provider would
        // surface later as a NullPointerException in injectMembers.
        assert interactorProvider != null;
        this.interactorProvider = interactorProvider;
        assert routerProvider != null;
        this.routerProvider = routerProvider;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<CheckInInjector> create(
            Provider<CheckInInteractor> interactorProvider,
            Provider<CheckInRouter> routerProvider,
            Provider<CheckInPresenter> presenterProvider) {
        return new CheckInInjector_MembersInjector(
                interactorProvider, routerProvider, presenterProvider);
    }

    @Override
    public void injectMembers(CheckInInjector instance) {
        // A null target is rejected before any provider is touched.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // presenter receives the CheckInInteractor, interactor the CheckInRouter and router the
        // CheckInPresenter. The interactor is fetched before the presenter, which matters if the
        // presenter provider reads CheckInModule.getPresenter, since that field is set only by
        // createInteractor.
        instance.presenter = interactorProvider.get();
        instance.interactor = routerProvider.get();
        instance.router = presenterProvider.get();
    }
}
