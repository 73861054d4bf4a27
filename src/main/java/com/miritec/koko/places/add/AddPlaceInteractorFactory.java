/*
 * Produces an AddPlaceInteractor by reading one value from each of ten providers and passing them,
 * in order, to AddPlaceModule.provideInteractor. Nothing is cached, so every get() builds a new
 * interactor, and through the module a new presenter. create is a static wrapper around the
 * constructor.
 */
package com.miritec.koko.places.add;

import android.app.Application;

import com.google.maps.GeoApiContext;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.places.add.nearby.SearchSessionHolder;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.model_store.base.localstore.CircleEntity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.subjects.PublishSubject;

import javax.inject.Provider;

public final class AddPlaceInteractorFactory implements Factory<AddPlaceInteractor> {
    private final AddPlaceModule module;
    private final Provider<Application> applicationProvider;
    /**
     * Its value is passed as the module's subscribeScheduler argument. The argument order in
     * provideInteractor fixes this mapping.
     */
    private final Provider<Scheduler> uiSchedulerProvider;
    /**
     * Its value is passed as the module's observeSCheduler argument, the second scheduler in the
     * call.
     */
    private final Provider<Scheduler> ioSchedulerProvider;
    private final Provider<AddPlaceNavigator> navigatorProvider;
    /**
     * Supplies the EventBus that the module and the presenter call metrics.
     */
    private final Provider<EventBus> launcherProvider;
    private final Provider<Observable<CircleEntity>> circleObservableProvider;
    private final Provider<PublishSubject<ActivityEvent>> activityEventsProvider;
    private final Provider<GeoApiContext> geoApiContextProvider;
    /**
     * Supplies the SearchSessionHolder whose token decides whether the presenter resolves GOOGLE
     * results.
     */
    private final Provider<SearchSessionHolder> nearbyPlacesProvider;
    /**
     * Its String becomes the module's circleName argument, the last one in the call.
     */
    private final Provider<String> searchQueryProvider;

    public AddPlaceInteractorFactory(
            AddPlaceModule module,
            Provider<Application> applicationProvider,
            Provider<Scheduler> uiSchedulerProvider,
            Provider<Scheduler> ioSchedulerProvider,
            Provider<AddPlaceNavigator> navigatorProvider,
            Provider<EventBus> launcherProvider,
            Provider<Observable<CircleEntity>> circleObservableProvider,
            Provider<PublishSubject<ActivityEvent>> activityEventsProvider,
            Provider<GeoApiContext> geoApiContextProvider,
            Provider<SearchSessionHolder> nearbyPlacesProvider,
            Provider<String> searchQueryProvider) {
        // These asserts run only when the JVM has assertions enabled. Without them, a null
        // provider is stored and fails only when provideInteractor reads it.
        assert module != null;
        this.module = module;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
        assert uiSchedulerProvider != null;
        this.uiSchedulerProvider = uiSchedulerProvider;
        assert ioSchedulerProvider != null;
        this.ioSchedulerProvider = ioSchedulerProvider;
        assert navigatorProvider != null;
        this.navigatorProvider = navigatorProvider;
        assert launcherProvider != null;
        this.launcherProvider = launcherProvider;
        assert circleObservableProvider != null;
        this.circleObservableProvider = circleObservableProvider;
        assert activityEventsProvider != null;
        this.activityEventsProvider = activityEventsProvider;
        assert geoApiContextProvider != null;
        this.geoApiContextProvider = geoApiContextProvider;
        assert nearbyPlacesProvider != null;
        this.nearbyPlacesProvider = nearbyPlacesProvider;
        assert searchQueryProvider != null;
        this.searchQueryProvider = searchQueryProvider;
    }

    @Override
    public AddPlaceInteractor get() {
        return provideInteractor();
    }

    /**
     * Every provider is read on each call. If the module returns null, checkNotNull throws a
     * NullPointerException carrying the message below.
     */
    public AddPlaceInteractor provideInteractor() {
        return Preconditions.checkNotNull(
                module.provideInteractor(
                        applicationProvider.get(),
                        uiSchedulerProvider.get(),
                        ioSchedulerProvider.get(),
                        navigatorProvider.get(),
                        launcherProvider.get(),
                        circleObservableProvider.get(),
                        activityEventsProvider.get(),
                        geoApiContextProvider.get(),
                        nearbyPlacesProvider.get(),
                        searchQueryProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Takes the same eleven arguments, in the same order, as the public constructor.
     */
    public static Factory<AddPlaceInteractor> create(
            AddPlaceModule module,
            Provider<Application> applicationProvider,
            Provider<Scheduler> uiSchedulerProvider,
            Provider<Scheduler> ioSchedulerProvider,
            Provider<AddPlaceNavigator> navigatorProvider,
            Provider<EventBus> launcherProvider,
            Provider<Observable<CircleEntity>> circleObservableProvider,
            Provider<PublishSubject<ActivityEvent>> activityEventsProvider,
            Provider<GeoApiContext> geoApiContextProvider,
            Provider<SearchSessionHolder> nearbyPlacesProvider,
            Provider<String> searchQueryProvider) {
        return new AddPlaceInteractorFactory(
                module,
                applicationProvider,
                uiSchedulerProvider,
                ioSchedulerProvider,
                navigatorProvider,
                launcherProvider,
                circleObservableProvider,
                activityEventsProvider,
                geoApiContextProvider,
                nearbyPlacesProvider,
                searchQueryProvider);
    }
}
