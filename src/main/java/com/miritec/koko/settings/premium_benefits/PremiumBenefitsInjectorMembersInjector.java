/*
 * Fills a PremiumBenefitsInjector's presenter field from a router provider as a Dagger members
 * injector.
 */
package com.miritec.koko.settings.premium_benefits;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class PremiumBenefitsInjectorMembersInjector implements MembersInjector<PremiumBenefitsInjector> {
    private final Provider<PremiumBenefitsRouter> presenterProvider;

    public PremiumBenefitsInjectorMembersInjector(Provider<PremiumBenefitsRouter> presenterProvider) {
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<PremiumBenefitsInjector> create(
            Provider<PremiumBenefitsRouter> presenterProvider) {
        return new PremiumBenefitsInjectorMembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(PremiumBenefitsInjector instance) {
        // Rejects a null target with an explicit NullPointerException before the provider is
        // called.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Writes the package-private field directly, which only code in the same package can do.
        instance.presenter = presenterProvider.get();
    }
}
