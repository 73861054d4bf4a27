/*
 * Assigns the premium screen component's router, presenter and interactor fields from three
 * providers, and rejects a null component with a NullPointerException.
 */
package com.miritec.koko.settings.premium_benefits.premium_screen;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class PremiumScreenComponent_MembersInjector implements MembersInjector<PremiumScreenComponent> {
    /**
     * Each get may build a new instance, and injectMembers calls each provider exactly once per
     * component.
     */
    private final Provider<PremiumScreenRouter> controllerProvider;
    private final Provider<PremiumScreenPresenter> presenterProvider;
    private final Provider<PremiumScreenInteractor> interactorProvider;

    public PremiumScreenComponent_MembersInjector(Provider<PremiumScreenRouter> controllerProvider,
                                                  Provider<PremiumScreenPresenter> presenterProvider,
                                                  Provider<PremiumScreenInteractor> interactorProvider) {
        assert controllerProvider != null;
        this.controllerProvider = controllerProvider;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
        assert interactorProvider != null;
        this.interactorProvider = interactorProvider;
    }

    /**
     * Static equivalent of the constructor, taking the providers in router, presenter, interactor
     * order.
     */
    public static MembersInjector<PremiumScreenComponent> create(Provider<PremiumScreenRouter> controllerProvider,
                                                                 Provider<PremiumScreenPresenter> presenterProvider,
                                                                 Provider<PremiumScreenInteractor> interactorProvider) {
        return new PremiumScreenComponent_MembersInjector(
                controllerProvider,
                presenterProvider,
                interactorProvider);
    }

    @Override
    public void injectMembers(PremiumScreenComponent instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // The router is fetched first. A provider that reads the module's interactor field, as
            // the interactor factory does, finds it set only after the router provider has run
            // provideController.
            instance.controller = controllerProvider.get();
            instance.presenter = presenterProvider.get();
            instance.interactor = interactorProvider.get();
        }
    }
}
