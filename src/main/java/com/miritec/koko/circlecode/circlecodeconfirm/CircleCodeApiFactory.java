/*
 * Dagger factory that supplies the API interface by asking the module to derive it from a client
 * taken from the injected provider. Each get call requests a client from the provider, and a null
 * result from the module fails with NullPointerException instead of being injected.
 */
package com.miritec.koko.circlecode.circlecodeconfirm;

import com.miritec.circlecodes.network.CircleCodeApiClient;
import com.miritec.circlecodes.network.Life360Api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CircleCodeApiFactory implements Factory<Life360Api> {
    private final CircleCodeConfirmModule module;
    private final Provider<CircleCodeApiClient> client;

    public CircleCodeApiFactory(CircleCodeConfirmModule module, Provider<CircleCodeApiClient> client) {
        // The asserts run only when JVM assertions are enabled; otherwise a null argument is
        // stored and fails later in get.
        assert module != null;

        this.module = module;

        assert client != null;

        this.client = client;
    }

    @Override
    public Life360Api get() {
        return Preconditions.checkNotNull(this.module.provideApi(this.client.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Life360Api> create(CircleCodeConfirmModule module, Provider<CircleCodeApiClient> client) {
        return new CircleCodeApiFactory(module, client);
    }
}
