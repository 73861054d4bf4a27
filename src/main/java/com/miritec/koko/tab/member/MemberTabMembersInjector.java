/*
 * Fills a MemberTabBuilder's presenter, recycler and analytics fields from three providers, with
 * one get() per field on every injectMembers call; the static create method only wraps the
 * constructor.
 */
package com.miritec.koko.tab.member;

import javax.inject.Provider;

import com.miritec.android.core360.bus.EventBus;

import dagger.MembersInjector;

public final class MemberTabMembersInjector implements MembersInjector<MemberTabBuilder> {

    private final Provider<MemberRouter> presenterProvider;
    private final Provider<MemberPresenter> recyclerProvider;
    private final Provider<EventBus> analyticsProvider;

    public MemberTabMembersInjector(Provider<MemberRouter> presenterProvider,
            Provider<MemberPresenter> recyclerProvider,
            Provider<EventBus> analyticsProvider) {
        // These provider checks run only when Java assertions are enabled; with assertions off, a
        // null provider surfaces later as a NullPointerException inside injectMembers.
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
        assert recyclerProvider != null;
        this.recyclerProvider = recyclerProvider;
        assert analyticsProvider != null;
        this.analyticsProvider = analyticsProvider;
    }

    public static MembersInjector<MemberTabBuilder> create(
            Provider<MemberRouter> presenterProvider,
            Provider<MemberPresenter> recyclerProvider,
            Provider<EventBus> analyticsProvider) {
        return new MemberTabMembersInjector(presenterProvider, recyclerProvider, analyticsProvider);
    }

    @Override
    public void injectMembers(MemberTabBuilder instance) {
        // A null target fails with a NullPointerException before any provider is queried.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.presenter = presenterProvider.get();
        instance.recycler = recyclerProvider.get();
        instance.analytics = analyticsProvider.get();
    }
}
