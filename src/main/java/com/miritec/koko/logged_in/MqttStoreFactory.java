/*
 * Builds an MqttMemberStore from an MqttClient and the remote API object, both taken from
 * providers, through LoggedInModule.provideMqttStore. The inputs match the outputs of
 * MqttClientFactory and of the remote API factory, and the result matches the MqttMemberStore
 * input of ModelStoreAggregateFactory. Nothing is cached between get() calls.
 */
package com.miritec.koko.logged_in;

import com.miritec.android.mqtt.MqttClient;
import com.miritec.model_store.base.remotestore.Life360Api;
import com.miritec.model_store.member.MqttMemberStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MqttStoreFactory implements Factory<MqttMemberStore> {
    private final LoggedInModule module;
    private final Provider<MqttClient> mqttClientProvider;
    private final Provider<Life360Api> life360ApiProvider;

    public MqttStoreFactory(
            LoggedInModule module,
            Provider<MqttClient> mqttClientProvider,
            Provider<Life360Api> life360ApiProvider) {
        assert module != null;
        this.module = module;
        assert mqttClientProvider != null;
        this.mqttClientProvider = mqttClientProvider;
        assert life360ApiProvider != null;
        this.life360ApiProvider = life360ApiProvider;
    }

    @Override
    public MqttMemberStore get() {
        return provideMqttStore();
    }

    public MqttMemberStore provideMqttStore() {
        // The MQTT client is resolved before the API object; a null from the module raises
        // NullPointerException here instead of being handed on.
        return Preconditions.checkNotNull(
                module.provideMqttStore(mqttClientProvider.get(), life360ApiProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method"
        );
    }

    public static Factory<MqttMemberStore> create(
            LoggedInModule module,
            Provider<MqttClient> mqttClientProvider,
            Provider<Life360Api> life360ApiProvider) {
        return new MqttStoreFactory(module, mqttClientProvider, life360ApiProvider);
    }
}
