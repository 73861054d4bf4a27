/*
 * Fills the presenter, router and activityEvents fields of an existing LoggedInHolder from three
 * providers, rather than constructing the holder. The presenter type, LoggedInController2, is what
 * LoggedInDependenciesFactory produces. Each injectMembers call queries all three providers
 * afresh.
 */
package com.miritec.koko.logged_in;

import com.miritec.koko.rx.ActivityEvent;

import dagger.MembersInjector;

import io.reactivex.subjects.PublishSubject;

import javax.inject.Provider;

public final class LoggedInMembersInjector implements MembersInjector<LoggedInHolder> {
    private final Provider<LoggedInController2> presenterProvider;
    private final Provider<LoggedInController> routerProvider;
    private final Provider<PublishSubject<ActivityEvent>> activityEventsProvider;

    public LoggedInMembersInjector(
            Provider<LoggedInController2> presenterProvider,
            Provider<LoggedInController> routerProvider,
            Provider<PublishSubject<ActivityEvent>> activityEventsProvider) {
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
        assert routerProvider != null;
        this.routerProvider = routerProvider;
        assert activityEventsProvider != null;
        this.activityEventsProvider = activityEventsProvider;
    }

    public static MembersInjector<LoggedInHolder> create(
            Provider<LoggedInController2> presenterProvider,
            Provider<LoggedInController> routerProvider,
            Provider<PublishSubject<ActivityEvent>> activityEventsProvider) {
        return new LoggedInMembersInjector(
                presenterProvider,
                routerProvider,
                activityEventsProvider
        );
    }

    @Override
    public void injectMembers(LoggedInHolder instance) {
        // A null target fails fast with a NullPointerException before any provider is touched, so
        // no provider is resolved for nothing.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Fields are set in this order, presenter first; since each provider is called directly, a
        // provider that throws leaves the later fields unset.
        instance.presenter = presenterProvider.get();
        instance.router = routerProvider.get();
        instance.activityEvents = activityEventsProvider.get();
    }
}
