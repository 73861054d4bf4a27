/*
 * Supplies a UsersStatusListRouter for Dagger. It holds the module and one Provider per
 * dependency. On each get() it pulls a fresh value from every provider and hands them, in order,
 * to UsersStatusListModule.provideRouter. The static create method and the constructor are two
 * ways to build the same factory. Nothing is cached, so every get() yields a new presenter and
 * router pair.
 */
package com.miritec.koko.safety.crash_detection.users_status_list;

import android.app.Application;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.utilities.DriveAnalysisManager;
import com.miritec.koko.utilities.DriverBehaviorRepository;
import com.miritec.model_store.base.localstore.CircleEntity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import javax.inject.Provider;

public final class RouterProviderFactory implements Factory<UsersStatusListRouter> {
    /**
     * The module whose provideRouter does the actual construction; each get() also replaces that
     * module's presenter field.
     */
    private final UsersStatusListModule module;
    private final Provider<Application> applicationProvider;
    private final Provider<Scheduler> ioSchedulerProvider;
    private final Provider<Scheduler> mainSchedulerProvider;
    /**
     * Each provider is read inside get() in the order of provideRouter's parameters. This one
     * feeds the DriverBehaviorRepository argument, trackerProvider the EventBus and
     * locationProvider the DriveAnalysisManager.
     */
    private final Provider<DriverBehaviorRepository> utilitiesProvider;
    private final Provider<Observable<CircleEntity>> circleProvider;
    private final Provider<EventBus> trackerProvider;
    private final Provider<String> userIdProvider;
    private final Provider<DriveAnalysisManager> locationProvider;

    public RouterProviderFactory(UsersStatusListModule module, Provider<Application> applicationProvider, Provider<Scheduler> ioSchedulerProvider, Provider<Scheduler> mainSchedulerProvider, Provider<DriverBehaviorRepository> utilitiesProvider, Provider<Observable<CircleEntity>> circleProvider, Provider<EventBus> trackerProvider, Provider<String> userIdProvider, Provider<DriveAnalysisManager> locationProvider) {
        // These are Java assert statements, which run only when assertions are enabled. Otherwise
        // a null argument is stored silently and surfaces later as a NullPointerException in
        // get().
        assert module != null;
        this.module = module;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
        assert ioSchedulerProvider != null;
        this.ioSchedulerProvider = ioSchedulerProvider;
        assert mainSchedulerProvider != null;
        this.mainSchedulerProvider = mainSchedulerProvider;
        assert utilitiesProvider != null;
        this.utilitiesProvider = utilitiesProvider;
        assert circleProvider != null;
        this.circleProvider = circleProvider;
        assert trackerProvider != null;
        this.trackerProvider = trackerProvider;
        assert userIdProvider != null;
        this.userIdProvider = userIdProvider;
        assert locationProvider != null;
        this.locationProvider = locationProvider;
    }

    /**
     * Resolves all eight providers on every call. The two Scheduler providers are distinct: the
     * first becomes the presenter's subscribe scheduler and the second its observe scheduler. If
     * provideRouter returns null, checkNotNull throws a NullPointerException carrying the given
     * message.
     */
    @Override
    public UsersStatusListRouter get() {
        return Preconditions.checkNotNull(
                module.provideRouter(
                        applicationProvider.get(),
                        ioSchedulerProvider.get(),
                        mainSchedulerProvider.get(),
                        utilitiesProvider.get(),
                        circleProvider.get(),
                        trackerProvider.get(),
                        userIdProvider.get(),
                        locationProvider.get()
                ),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static entry point equivalent to the constructor, typed as the Factory interface so callers
     * need not name the concrete class.
     */
    public static Factory<UsersStatusListRouter> create(UsersStatusListModule module,
                                                        Provider<Application> applicationProvider,
                                                        Provider<Scheduler> ioSchedulerProvider,
                                                        Provider<Scheduler> mainSchedulerProvider,
                                                        Provider<DriverBehaviorRepository> utilitiesProvider,
                                                        Provider<Observable<CircleEntity>> circleProvider,
                                                        Provider<EventBus> trackerProvider,
                                                        Provider<String> userIdProvider,
                                                        Provider<DriveAnalysisManager> locationProvider) {
        return new RouterProviderFactory(
                module,
                applicationProvider,
                ioSchedulerProvider,
                mainSchedulerProvider,
                utilitiesProvider,
                circleProvider,
                trackerProvider,
                userIdProvider,
                locationProvider
        );
    }
}
