/*
 * Fills a BenefitsListInjector's router field from a Provider, asking the provider again on each
 * injectMembers call.
 */
package com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_list;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class BenefitsListInjector_MembersInjector
        implements MembersInjector<BenefitsListInjector> {
    private final Provider<BenefitsListRouter> routerProvider;

    public BenefitsListInjector_MembersInjector(Provider<BenefitsListRouter> routerProvider) {
        // Only checked when assertions are enabled; otherwise a null provider fails later, in
        // injectMembers.
        assert routerProvider != null;
        this.routerProvider = routerProvider;
    }

    public static MembersInjector<BenefitsListInjector> create(
            Provider<BenefitsListRouter> routerProvider) {
        return new BenefitsListInjector_MembersInjector(routerProvider);
    }

    @Override
    public void injectMembers(BenefitsListInjector instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The field is written directly, so it must stay non-private for this class to compile.
        instance.router = routerProvider.get();
    }
}
