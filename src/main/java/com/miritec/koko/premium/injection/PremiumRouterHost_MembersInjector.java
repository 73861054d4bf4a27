/*
 * Fills PremiumRouterHost's router field from a router provider, calling the provider once per
 * injection.
 */
package com.miritec.koko.premium.injection;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class PremiumRouterHost_MembersInjector implements MembersInjector<PremiumRouterHost> {
    private final Provider<PremiumRouter> routerProvider;

    public PremiumRouterHost_MembersInjector(Provider<PremiumRouter> routerProvider) {
        assert routerProvider != null;
        this.routerProvider = routerProvider;
    }

    public static MembersInjector<PremiumRouterHost> create(Provider<PremiumRouter> routerProvider) {
        return new PremiumRouterHost_MembersInjector(routerProvider);
    }

    @Override
    public void injectMembers(PremiumRouterHost instance) {
        // A null target fails at once with NullPointerException rather than at the field write.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Writes the package-private field directly, which works only because this class shares
        // the host's package.
        instance.router = this.routerProvider.get();
    }
}
