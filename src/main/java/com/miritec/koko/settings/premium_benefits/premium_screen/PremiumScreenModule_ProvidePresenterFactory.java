/*
 * Supplies a premium screen presenter through the module's providePresenter, which builds a new
 * presenter on every call, so repeated get calls return distinct instances. A null result throws a
 * NullPointerException.
 */
package com.miritec.koko.settings.premium_benefits.premium_screen;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PremiumScreenModule_ProvidePresenterFactory implements Factory {
    private final PremiumScreenComponent.PremiumScreenModule module;

    @Override
    public Object get() {
        return providePresenter();
    }

    public PremiumScreenModule_ProvidePresenterFactory(PremiumScreenComponent.PremiumScreenModule module) {
        assert module != null;
        this.module = module;
    }

    /**
     * The presenter returned here gets no router until it is passed to the module's
     * provideController, which calls setRouter on it.
     */
    public PremiumScreenPresenter providePresenter() {
        return Preconditions.checkNotNull(module.providePresenter(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<PremiumScreenPresenter> create(PremiumScreenComponent.PremiumScreenModule module) {
        return new PremiumScreenModule_ProvidePresenterFactory(module);
    }
}
