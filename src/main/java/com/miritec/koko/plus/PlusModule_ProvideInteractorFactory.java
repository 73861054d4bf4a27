/*
 * Supplies the interactor that PlusModule stored during provideRouter, without creating one.
 */
package com.miritec.koko.plus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PlusModule_ProvideInteractorFactory implements Factory<PlusInteractor> {

    private final PlusModule module;

    public PlusModule_ProvideInteractorFactory(PlusModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public PlusInteractor get() {
        return provideInteractor();
    }

    public PlusInteractor provideInteractor() {
        // Throws NullPointerException with this message when provideRouter has not yet run on the
        // module, since the stored interactor is null until then.
        return Preconditions.checkNotNull(module.getInteractor(),
            "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<PlusInteractor> create(PlusModule module) {
        return new PlusModule_ProvideInteractorFactory(module);
    }
}
