/*
 * Assigns MemberStoreProvider's package-private handlerThread from a Provider. The provider is
 * asked anew on each injectMembers call, so each instance gets whatever thread the provider
 * returns at that moment.
 */
package com.miritec.model_store.member;

import android.os.HandlerThread;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MemberStoreProvider_MembersInjector implements MembersInjector<MemberStoreProvider> {
    private final Provider<HandlerThread> handlerThreadProvider;

    public MemberStoreProvider_MembersInjector(Provider<HandlerThread> handlerThreadProvider) {
        assert handlerThreadProvider != null;
        this.handlerThreadProvider = handlerThreadProvider;
    }

    public static MembersInjector<MemberStoreProvider> create(Provider<HandlerThread> handlerThreadProvider) {
        return new MemberStoreProvider_MembersInjector(handlerThreadProvider);
    }

    @Override
    public void injectMembers(MemberStoreProvider instance) {
        // A null instance is rejected with NullPointerException before the provider is consulted.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.handlerThread = handlerThreadProvider.get();
        }
    }
}
