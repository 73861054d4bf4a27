/*
 * Supplies a PremiumInAppBillingManager created by the module's provideInAppBillingManager. The
 * Context is taken from the context provider on each get, and a null manager from the module is
 * rejected with NullPointerException.
 */
package com.miritec.koko.logged_in;

import android.content.Context;

import com.miritec.inapppurchase.PremiumInAppBillingManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PremiumBillingManagerFactory implements Factory<PremiumInAppBillingManager> {
    private final LoggedInModule module;

    private final Provider<Context> contextProvider;

    public PremiumBillingManagerFactory(LoggedInModule module, Provider<Context> contextProvider) {
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public PremiumInAppBillingManager get() {
        // Nothing is cached here, so two get calls mean two module calls, each with a freshly
        // resolved Context.
        return Preconditions.checkNotNull(
                module.provideInAppBillingManager(contextProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Mirrors the constructor, with the same non-null expectations.
     */
    public static Factory<PremiumInAppBillingManager> create(
            LoggedInModule module, Provider<Context> contextProvider) {
        return new PremiumBillingManagerFactory(module, contextProvider);
    }
}
