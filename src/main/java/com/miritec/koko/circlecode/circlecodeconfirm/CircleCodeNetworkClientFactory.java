/*
 * Dagger factory that builds the circle code network client by passing a context from its provider
 * to the module. Each get call asks the provider for a context and the module for a new client, so
 * two calls yield two clients; a null client fails in Preconditions.checkNotNull with the given
 * message.
 */
package com.miritec.koko.circlecode.circlecodeconfirm;

import android.content.Context;

import com.miritec.circlecodes.network.CircleCodeApiClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CircleCodeNetworkClientFactory implements Factory<CircleCodeApiClient> {
    private final CircleCodeConfirmModule module;
    private final Provider<Context> context;

    public CircleCodeNetworkClientFactory(CircleCodeConfirmModule module, Provider<Context> context) {
        assert module != null;

        this.module = module;

        // Checked only when JVM assertions are enabled; otherwise a null provider fails on the
        // first get.
        assert context != null;

        this.context = context;
    }

    @Override
    public CircleCodeApiClient get() {
        return Preconditions.checkNotNull(this.module.provideNetworkClient(this.context.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<CircleCodeApiClient> create(CircleCodeConfirmModule module, Provider<Context> context) {
        return new CircleCodeNetworkClientFactory(module, context);
    }
}
