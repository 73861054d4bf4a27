/*
 * Joins an OffendersLocalStore and an OffendersRemoteStore into one OffendersModelStore through
 * LoggedInModule.provideOffendersStore. OffendersLocalStoreFactory supplies the local store type;
 * the remote store comes from its own provider. Each get() resolves both providers and runs the
 * module again, with no caching.
 */
package com.miritec.koko.logged_in;

import com.miritec.safety.model_store.offender.OffendersLocalStore;
import com.miritec.safety.model_store.offender.OffendersModelStore;
import com.miritec.safety.model_store.offender.OffendersRemoteStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class OffendersModelStoreFactory implements Factory<OffendersModelStore> {
    private final LoggedInModule module;
    private final Provider<OffendersLocalStore> localStoreProvider;
    private final Provider<OffendersRemoteStore> remoteStoreProvider;

    /**
     * The two store providers have different types, so swapping them in a call does not compile.
     */
    public OffendersModelStoreFactory(
            LoggedInModule module,
            Provider<OffendersLocalStore> localStoreProvider,
            Provider<OffendersRemoteStore> remoteStoreProvider) {
        assert module != null;
        this.module = module;
        assert localStoreProvider != null;
        this.localStoreProvider = localStoreProvider;
        assert remoteStoreProvider != null;
        this.remoteStoreProvider = remoteStoreProvider;
    }

    @Override
    public OffendersModelStore get() {
        return provideOffendersModelStore();
    }

    public OffendersModelStore provideOffendersModelStore() {
        // Argument evaluation is left to right, so the local store provider runs before the remote
        // one; a null combined store throws NullPointerException with the message below.
        return Preconditions.checkNotNull(
                module.provideOffendersStore(localStoreProvider.get(), remoteStoreProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method"
        );
    }

    public static Factory<OffendersModelStore> create(
            LoggedInModule module,
            Provider<OffendersLocalStore> localStoreProvider,
            Provider<OffendersRemoteStore> remoteStoreProvider) {
        return new OffendersModelStoreFactory(module, localStoreProvider, remoteStoreProvider);
    }
}
