/*
 * Yields the queue of location-sharing section presenters as a Dagger Factory. Each get() resolves
 * the io and main schedulers, circle-setting fetcher, circle id, event bus and analytics tracker
 * from their providers. It passes them, in that order, to the module's providePresenters and
 * null-checks the queue that comes back.
 */
package com.miritec.koko.settings.location_sharing.location_sharing_list;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.repository.CircleSettingFetcher;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.Scheduler;
import javax.inject.Provider;

import java.util.Queue;

public final class LocationSharingListPresentersFactory implements Factory<Queue<LocationSharingListPresenter>> {
    private final LocationSharingListModule module;

    private final Provider<Scheduler> ioScheduler;

    private final Provider<Scheduler> mainScheduler;

    private final Provider<CircleSettingFetcher> circleStore;

    private final Provider<String> circleId;

    private final Provider<EventBus> analytics;

    private final Provider<AnalyticsTracker> tracker;

    /**
     * The asserts run only when the JVM has assertions enabled. Otherwise a null provider is
     * stored and throws NullPointerException on the first get().
     */
    public LocationSharingListPresentersFactory(LocationSharingListModule module,
                                                Provider<Scheduler> ioScheduler,
                                                Provider<Scheduler> mainScheduler,
                                                Provider<CircleSettingFetcher> circleStore,
                                                Provider<String> circleId,
                                                Provider<EventBus> analytics,
                                                Provider<AnalyticsTracker> tracker) {
        assert module != null;
        this.module = module;
        assert ioScheduler != null;
        this.ioScheduler = ioScheduler;
        assert mainScheduler != null;
        this.mainScheduler = mainScheduler;
        assert circleStore != null;
        this.circleStore = circleStore;
        assert circleId != null;
        this.circleId = circleId;
        assert analytics != null;
        this.analytics = analytics;
        assert tracker != null;
        this.tracker = tracker;
    }

    @Override
    public Queue<LocationSharingListPresenter> get() {
        return createPresenters();
    }

    /**
     * The first scheduler becomes the presenters' subscribe-on scheduler and the second their
     * observe-on scheduler. So the argument order here decides where work runs and where results
     * arrive.
     */
    public Queue<LocationSharingListPresenter> createPresenters() {
        return Preconditions.checkNotNull(
                module.providePresenters(ioScheduler.get(),
                        mainScheduler.get(),
                        circleStore.get(),
                        circleId.get(),
                        analytics.get(),
                        tracker.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static entry point equivalent to the constructor, returning the instance typed as a Factory.
     */
    public static Factory<Queue<LocationSharingListPresenter>> create(LocationSharingListModule module
            , Provider<Scheduler> ioScheduler
            , Provider<Scheduler> mainScheduler
            , Provider<CircleSettingFetcher> circleStore
            , Provider<String> circleId
            , Provider<EventBus> analytics
            , Provider<AnalyticsTracker> tracker) {
        return new LocationSharingListPresentersFactory(module,
                ioScheduler,
                mainScheduler,
                circleStore, circleId, analytics, tracker);
    }
}
