/*
 * Assembles a CircleStore from six dependencies: a CircleRealmStore, a CircleStore2, an EventBus,
 * a MemberListCache, a MemberProcessorCache and a Context. The constructor only keeps the
 * providers, and nothing is resolved until get. get pulls one instance from each provider and
 * passes them, in that order, to the module's provideEmergencyContactStore. A null result from the
 * module is turned into a NullPointerException with the fixed message.
 */
package com.miritec.koko.logged_in;

import android.content.Context;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.model_store.circle.CircleRealmStore;
import com.miritec.model_store.circle.CircleStore;
import com.miritec.model_store.circle.CircleStore2;
import com.miritec.model_store.member.MemberListCache;
import com.miritec.model_store.member.MemberProcessorCache;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CompositeStoreFactory implements Factory<CircleStore> {
    private final LoggedInModule module;

    /**
     * Supplies the CircleRealmStore, the first argument of provideEmergencyContactStore.
     */
    private final Provider<CircleRealmStore> accountStoreProvider;

    /**
     * Supplies the CircleStore2, the second argument.
     */
    private final Provider<CircleStore2> localStoreProvider;

    /**
     * Supplies the EventBus, the third argument.
     */
    private final Provider<EventBus> core360StoreProvider;

    /**
     * Supplies the MemberListCache, the fourth argument.
     */
    private final Provider<MemberListCache> sessionStoreProvider;

    /**
     * Supplies the MemberProcessorCache, the fifth argument, ahead of the Context.
     */
    private final Provider<MemberProcessorCache> crashStoreProvider;

    private final Provider<Context> contextProvider;

    /**
     * All six provider types differ, so passing them in the wrong order fails to compile rather
     * than silently feeding the wrong argument.
     */
    public CompositeStoreFactory(
            LoggedInModule module,
            Provider<CircleRealmStore> accountStoreProvider,
            Provider<CircleStore2> localStoreProvider,
            Provider<EventBus> core360StoreProvider,
            Provider<MemberListCache> sessionStoreProvider,
            Provider<MemberProcessorCache> crashStoreProvider,
            Provider<Context> contextProvider) {
        assert module != null;
        this.module = module;
        assert accountStoreProvider != null;
        this.accountStoreProvider = accountStoreProvider;
        assert localStoreProvider != null;
        this.localStoreProvider = localStoreProvider;
        assert core360StoreProvider != null;
        this.core360StoreProvider = core360StoreProvider;
        assert sessionStoreProvider != null;
        this.sessionStoreProvider = sessionStoreProvider;
        assert crashStoreProvider != null;
        this.crashStoreProvider = crashStoreProvider;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public CircleStore get() {
        // Java evaluates arguments left to right, so the providers are resolved in declared order,
        // CircleRealmStore first and Context last. If one of them throws, the later providers are
        // not called and the module method is never reached.
        return Preconditions.checkNotNull(
                module.provideEmergencyContactStore(
                        accountStoreProvider.get(),
                        localStoreProvider.get(),
                        core360StoreProvider.get(),
                        sessionStoreProvider.get(),
                        crashStoreProvider.get(),
                        contextProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Delegates to the constructor, with the providers in the same order.
     */
    public static Factory<CircleStore> create(
            LoggedInModule module,
            Provider<CircleRealmStore> accountStoreProvider,
            Provider<CircleStore2> localStoreProvider,
            Provider<EventBus> core360StoreProvider,
            Provider<MemberListCache> sessionStoreProvider,
            Provider<MemberProcessorCache> crashStoreProvider,
            Provider<Context> contextProvider) {
        return new CompositeStoreFactory(
                module,
                accountStoreProvider,
                localStoreProvider,
                core360StoreProvider,
                sessionStoreProvider,
                crashStoreProvider,
                contextProvider);
    }
}
