/*
 * Dagger members injector that sets a CircleStatsInjector's presenter field from a provider.
 */
package com.miritec.koko.safety.crash_detection.di;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CircleStatsInjector_MembersInjector implements MembersInjector<CircleStatsInjector> {
    private final Provider<CircleStatsPresenter> presenterProvider;

    public CircleStatsInjector_MembersInjector(Provider<CircleStatsPresenter> presenterProvider) {
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<CircleStatsInjector> create(Provider<CircleStatsPresenter> presenterProvider) {
        return new CircleStatsInjector_MembersInjector(presenterProvider);
    }

    @Override public void injectMembers(CircleStatsInjector instance) {
        // Rejects a null target explicitly instead of letting the field write fail.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The provider is called on every injection, so each injected instance gets whatever the
        // provider returns at that moment.
        instance.presenter = presenterProvider.get();
    }

}
