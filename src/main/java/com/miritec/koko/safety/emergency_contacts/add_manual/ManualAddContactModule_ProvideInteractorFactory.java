/*
 * Returns the interactor the module stored during provideRouter; it never builds one. If get runs
 * before the module has provided a router, getInteractor returns null and checkNotNull throws a
 * NullPointerException with the given message.
 */
package com.miritec.koko.safety.emergency_contacts.add_manual;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ManualAddContactModule_ProvideInteractorFactory implements Factory<ManualAddContactPresenter> {
    private final ManualAddContactModule module;

    public ManualAddContactModule_ProvideInteractorFactory(ManualAddContactModule module) {
        // Enforced only when assertions are enabled.
        assert module != null;
        this.module = module;
    }

    @Override
    public ManualAddContactPresenter get() {
        return Preconditions.checkNotNull(this.module.getInteractor(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<ManualAddContactPresenter> create(ManualAddContactModule module) {
        return new ManualAddContactModule_ProvideInteractorFactory(module);
    }
}
