/*
 * Sets the three @Inject fields of a RootActivity from their providers, asking each provider once
 * per injectMembers call. The static create method returns a new injector built from the same
 * three providers.
 */
package com.miritec.koko.root;

import com.miritec.koko.utilities.InAppMessenger;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.kokocore.utils.LaunchTimer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RootActivityMembersInjector implements MembersInjector<RootActivity> {
    /**
     * Fills the activityHost field.
     */
    private final Provider<AnalyticsTracker> activityHostProvider;

    private final Provider<LaunchTimer> launchTimerProvider;

    private final Provider<InAppMessenger> activityHelperProvider;

    public RootActivityMembersInjector(Provider<AnalyticsTracker> activityHostProvider, Provider<LaunchTimer> launchTimerProvider, Provider<InAppMessenger> activityHelperProvider) {
        // As in the other injectors, these asserts check for null only when assertions are
        // enabled.
        assert activityHostProvider != null;
        this.activityHostProvider = activityHostProvider;
        assert launchTimerProvider != null;
        this.launchTimerProvider = launchTimerProvider;
        assert activityHelperProvider != null;
        this.activityHelperProvider = activityHelperProvider;
    }

    @Override
    public void injectMembers(RootActivity instance) {
        // A null instance throws before any provider is asked for a value.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.activityHost = this.activityHostProvider.get();
        instance.launchTimer = this.launchTimerProvider.get();
        instance.activityHelper = this.activityHelperProvider.get();
    }

    /**
     * Same as calling the constructor.
     */
    public static MembersInjector<RootActivity> create(Provider<AnalyticsTracker> activityHostProvider, Provider<LaunchTimer> launchTimerProvider, Provider<InAppMessenger> activityHelperProvider) {
        return new RootActivityMembersInjector(activityHostProvider, launchTimerProvider, activityHelperProvider);
    }
}
