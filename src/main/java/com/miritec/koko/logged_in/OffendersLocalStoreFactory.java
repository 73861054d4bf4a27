/*
 * Supplies an OffendersLocalStore from LoggedInModule.provideOffendersLocalStore, which takes no
 * inputs, so the factory holds just the module; its output type is the local-store input of
 * OffendersModelStoreFactory. Each get() calls the module again.
 */
package com.miritec.koko.logged_in;

import com.miritec.safety.model_store.offender.OffendersLocalStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class OffendersLocalStoreFactory implements Factory<OffendersLocalStore> {
    private final LoggedInModule module;

    public OffendersLocalStoreFactory(LoggedInModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public OffendersLocalStore get() {
        return provideOffendersLocalStore();
    }

    public OffendersLocalStore provideOffendersLocalStore() {
        // A null store from the module throws NullPointerException.
        return Preconditions.checkNotNull(
                module.provideOffendersLocalStore(),
                "Cannot return null from a non-@Nullable @Provides method"
        );
    }

    public static Factory<OffendersLocalStore> create(LoggedInModule module) {
        return new OffendersLocalStoreFactory(module);
    }
}
