/*
 * Supplies the interactor that the premium screen module stored while building its router. The
 * module field is null until provideController has run, and calling get before then throws a
 * NullPointerException from checkNotNull.
 */
package com.miritec.koko.settings.premium_benefits.premium_screen;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PremiumScreenModule_ProvideInteractorFactory implements Factory {
    private final PremiumScreenComponent.PremiumScreenModule module;

    @Override
    public Object get() {
        return provideInteractor();
    }

    public PremiumScreenModule_ProvideInteractorFactory(PremiumScreenComponent.PremiumScreenModule module) {
        assert module != null;
        this.module = module;
    }

    public PremiumScreenInteractor provideInteractor() {
        return Preconditions.checkNotNull(module.getInteractor(), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Wraps the given module without reading it; the interactor is looked up only when get is
     * called.
     */
    public static Factory<PremiumScreenInteractor> create(PremiumScreenComponent.PremiumScreenModule module) {
        return new PremiumScreenModule_ProvideInteractorFactory(module);
    }
}
