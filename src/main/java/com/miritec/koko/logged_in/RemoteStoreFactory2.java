/*
 * Supplies a CircleStore2, the same type CompositeStoreFactory takes, built by the module's
 * provideEmergencyContactApiStore from an API client and an EventBus. get resolves the API client
 * provider first and the EventBus provider second, then passes both values on. A null result from
 * the module is turned into a NullPointerException.
 */
package com.miritec.koko.logged_in;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.model_store.circle.CircleStore2;
import com.miritec.model_store.base.remotestore.Life360Api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RemoteStoreFactory2
        implements Factory<CircleStore2> {
    private final LoggedInModule module;

    private final Provider<Life360Api> life360ApiProvider;

    /**
     * Supplies the EventBus, the second argument. CompositeStoreFactory also takes an EventBus
     * provider, so whether the two factories share one bus depends on what each is given.
     */
    private final Provider<EventBus> core360StoreProvider;

    public RemoteStoreFactory2(
            LoggedInModule module,
            Provider<Life360Api> life360ApiProvider,
            Provider<EventBus> core360StoreProvider) {
        assert module != null;
        this.module = module;
        assert life360ApiProvider != null;
        this.life360ApiProvider = life360ApiProvider;
        assert core360StoreProvider != null;
        this.core360StoreProvider = core360StoreProvider;
    }

    @Override
    public CircleStore2 get() {
        // An exception from the API client provider stops evaluation before the EventBus is
        // requested.
        return Preconditions.checkNotNull(
                module.provideEmergencyContactApiStore(
                        life360ApiProvider.get(), core360StoreProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<CircleStore2> create(
            LoggedInModule module,
            Provider<Life360Api> life360ApiProvider,
            Provider<EventBus> core360StoreProvider) {
        return new RemoteStoreFactory2(module, life360ApiProvider, core360StoreProvider);
    }
}
