/*
 * Sets the router and presenter fields of a CircleCodeConfirmInteractor from two providers,
 * following Dagger's members-injection contract.
 */
package com.miritec.koko.circlecode.circlecodeconfirm;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CircleCodeConfirmInteractor_MembersInjector implements MembersInjector<CircleCodeConfirmInteractor> {

    private final Provider<CircleCodeConfirmRouter> repositoryProvider;
    private final Provider<CircleCodeConfirmPresenter> presenterProvider;

    public CircleCodeConfirmInteractor_MembersInjector(
            Provider<CircleCodeConfirmRouter> repositoryProvider, Provider<CircleCodeConfirmPresenter> presenterProvider) {
        // assert runs only when assertions are enabled. With them off, a null provider is stored
        // and fails later, at get.
        assert repositoryProvider != null;
        this.repositoryProvider = repositoryProvider;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<CircleCodeConfirmInteractor> create(
            Provider<CircleCodeConfirmRouter> repositoryProvider, Provider<CircleCodeConfirmPresenter> presenterProvider) {
        return new CircleCodeConfirmInteractor_MembersInjector(repositoryProvider, presenterProvider);
    }

    @Override
    public void injectMembers(CircleCodeConfirmInteractor instance) {
        // A null instance is rejected before either provider is asked for a value.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // Each injection asks both providers afresh. Whether that yields a new or a shared
            // object depends on how they were bound.
            instance.repository = repositoryProvider.get();
            instance.presenter = presenterProvider.get();
        }
    }
}
