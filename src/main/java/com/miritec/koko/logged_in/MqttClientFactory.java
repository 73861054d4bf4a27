/*
 * Creates an MqttClient from an Android Context via LoggedInModule.provideMqttClient;
 * MqttStoreFactory takes the same MqttClient type as input. The factory holds only the module and
 * the Context provider, so each get() runs the module method again.
 */
package com.miritec.koko.logged_in;

import android.content.Context;

import com.miritec.android.mqtt.MqttClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MqttClientFactory implements Factory<MqttClient> {
    private final LoggedInModule module;
    private final Provider<Context> contextProvider;

    public MqttClientFactory(LoggedInModule module, Provider<Context> contextProvider) {
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public MqttClient get() {
        return provideMqttClient();
    }

    public MqttClient provideMqttClient() {
        // Throws NullPointerException with the message below if the module yields null.
        return Preconditions.checkNotNull(
                module.provideMqttClient(contextProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method"
        );
    }

    public static Factory<MqttClient> create(
            LoggedInModule module, Provider<Context> contextProvider) {
        return new MqttClientFactory(module, contextProvider);
    }
}
