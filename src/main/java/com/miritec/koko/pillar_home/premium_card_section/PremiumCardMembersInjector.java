/*
 * Dagger members injector that sets a PremiumCardInjector's presenter field from a provider. Each
 * injectMembers call asks the provider again, so whether the presenter is new or shared depends on
 * that provider.
 */
package com.miritec.koko.pillar_home.premium_card_section;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PremiumCardMembersInjector implements MembersInjector<PremiumCardInjector> {
    private final Provider<PremiumCardCell> presenterProvider;

    public PremiumCardMembersInjector(Provider<PremiumCardCell> presenterProvider) {
        // Java assertions run only when assertions are enabled, so otherwise a null provider is
        // stored and fails at the first injection.
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<PremiumCardInjector> create(Provider<PremiumCardCell> presenterProvider) {
        return new PremiumCardMembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(PremiumCardInjector instance) {
        // A null instance fails at once with NullPointerException, before the provider is asked.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.presenter = presenterProvider.get();
        }
    }
}
