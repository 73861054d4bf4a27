/*
 * Combines six inputs into one MemberStore through LoggedInModule.provideMemberStore: a
 * MemberRealmStore, an MqttMemberStore, a MemberListCache, a MemberProcessorCache, a
 * PlaceRepository and an EventBus. Sibling factories supply three of them: PlaceModelStoreFactory
 * the MemberRealmStore, MqttStoreFactory the MqttMemberStore and PlaceStoreFactory the
 * MemberProcessorCache. On each get() every provider is queried in argument order and the module
 * builds a fresh result; a null result throws.
 */
package com.miritec.koko.logged_in;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.model_store.member.MemberListCache;
import com.miritec.model_store.member.MemberProcessorCache;
import com.miritec.model_store.member.MemberRealmStore;
import com.miritec.model_store.member.MemberStore;
import com.miritec.model_store.member.MqttMemberStore;
import com.miritec.model_store.places.PlaceRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ModelStoreAggregateFactory implements Factory<MemberStore> {
    private final LoggedInModule module;
    private final Provider<MemberRealmStore> localStoreProvider;
    private final Provider<MqttMemberStore> mqttStoreProvider;
    /**
     * Field names do not match their types here: adapterProvider yields MemberListCache,
     * placeStoreProvider yields MemberProcessorCache and core360Provider yields EventBus;
     * placeStoreProvider and placesStoreProvider differ by one letter and hold different types.
     */
    private final Provider<MemberListCache> adapterProvider;
    private final Provider<MemberProcessorCache> placeStoreProvider;
    private final Provider<PlaceRepository> placesStoreProvider;
    private final Provider<EventBus> core360Provider;

    /**
     * Each provider has a distinct type, so passing two of them in the wrong order does not
     * compile.
     */
    public ModelStoreAggregateFactory(
            LoggedInModule module,
            Provider<MemberRealmStore> localStoreProvider,
            Provider<MqttMemberStore> mqttStoreProvider,
            Provider<MemberListCache> adapterProvider,
            Provider<MemberProcessorCache> placeStoreProvider,
            Provider<PlaceRepository> placesStoreProvider,
            Provider<EventBus> core360Provider) {
        assert module != null;
        this.module = module;
        assert localStoreProvider != null;
        this.localStoreProvider = localStoreProvider;
        assert mqttStoreProvider != null;
        this.mqttStoreProvider = mqttStoreProvider;
        assert adapterProvider != null;
        this.adapterProvider = adapterProvider;
        assert placeStoreProvider != null;
        this.placeStoreProvider = placeStoreProvider;
        assert placesStoreProvider != null;
        this.placesStoreProvider = placesStoreProvider;
        assert core360Provider != null;
        this.core360Provider = core360Provider;
    }

    @Override
    public MemberStore get() {
        return provideModelStore();
    }

    public MemberStore provideModelStore() {
        // Arguments are resolved left to right, local store first and EventBus last, before
        // provideMemberStore runs.
        return Preconditions.checkNotNull(
                module.provideMemberStore(
                        localStoreProvider.get(),
                        mqttStoreProvider.get(),
                        adapterProvider.get(),
                        placeStoreProvider.get(),
                        placesStoreProvider.get(),
                        core360Provider.get()
                ),
                "Cannot return null from a non-@Nullable @Provides method"
        );
    }

    public static Factory<MemberStore> create(
            LoggedInModule module,
            Provider<MemberRealmStore> localStoreProvider,
            Provider<MqttMemberStore> mqttStoreProvider,
            Provider<MemberListCache> adapterProvider,
            Provider<MemberProcessorCache> placeStoreProvider,
            Provider<PlaceRepository> placesStoreProvider,
            Provider<EventBus> core360Provider) {
        // Forwards its arguments unchanged; no provider is queried until get() runs.
        return new ModelStoreAggregateFactory(
                module,
                localStoreProvider,
                mqttStoreProvider,
                adapterProvider,
                placeStoreProvider,
                placesStoreProvider,
                core360Provider
        );
    }
}
