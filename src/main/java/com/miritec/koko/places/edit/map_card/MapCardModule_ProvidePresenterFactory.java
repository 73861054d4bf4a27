/*
 * Dagger factory that builds a MapCardPresenter through MapCardModule.createPresenter. It keeps
 * the module and nine providers; on every get() it asks each provider for a value, in the module
 * method's parameter order, and hands them to the module, so each call produces a new presenter
 * unless the binding is scoped elsewhere. The result is null-checked before it is returned.
 */
package com.miritec.koko.places.edit.map_card;

import android.content.Context;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.utilities.shake.ShakeFeedbackManager;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.repository.PlaceRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class MapCardModule_ProvidePresenterFactory implements Factory<MapCardPresenter<MapCardRouter>> {
    private final MapCardModule module;

    /**
     * ioSchedulerProvider and mainSchedulerProvider feed the presenter's first two parameters, the
     * io and ui schedulers, in that order, so they must not be swapped.
     */
    private final Provider<Scheduler> ioSchedulerProvider;

    private final Provider<Scheduler> mainSchedulerProvider;

    /**
     * The presenter's delegate is whatever this provider returns; the builder's own delegate field
     * comes through a separate provider, so both hold the same object only if the binding is
     * scoped.
     */
    private final Provider<MapCardMapDelegate<MapCardViewContract>> mapDelegateProvider;

    private final Provider<EventBus> coreProvider;

    private final Provider<Context> contextProvider;

    private final Provider<PlaceRepository> circleStoreProvider;

    private final Provider<Observable<CircleEntity>> circleObservableProvider;

    /**
     * The string from this provider goes into createPresenter's placeId parameter; the presenter's
     * circleId is taken from the module's own field.
     */
    private final Provider<String> circleIdProvider;

    private final Provider<ShakeFeedbackManager> eventTrackerProvider;

    public MapCardModule_ProvidePresenterFactory(MapCardModule module, Provider<Scheduler> ioSchedulerProvider,
                                                 Provider<Scheduler> mainSchedulerProvider,
                                                 Provider<MapCardMapDelegate<MapCardViewContract>> mapDelegateProvider,
                                                 Provider<EventBus> coreProvider, Provider<Context> contextProvider,
                                                 Provider<PlaceRepository> circleStoreProvider,
                                                 Provider<Observable<CircleEntity>> circleObservableProvider,
                                                 Provider<String> circleIdProvider, Provider<ShakeFeedbackManager> eventTrackerProvider) {
        // Assertions are checked only when enabled at run time, so otherwise a null provider is
        // stored and fails only when get() is called.
        assert module != null;
        this.module = module;
        assert ioSchedulerProvider != null;
        this.ioSchedulerProvider = ioSchedulerProvider;
        assert mainSchedulerProvider != null;
        this.mainSchedulerProvider = mainSchedulerProvider;
        assert mapDelegateProvider != null;
        this.mapDelegateProvider = mapDelegateProvider;
        assert coreProvider != null;
        this.coreProvider = coreProvider;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
        assert circleStoreProvider != null;
        this.circleStoreProvider = circleStoreProvider;
        assert circleObservableProvider != null;
        this.circleObservableProvider = circleObservableProvider;
        assert circleIdProvider != null;
        this.circleIdProvider = circleIdProvider;
        assert eventTrackerProvider != null;
        this.eventTrackerProvider = eventTrackerProvider;
    }

    @Override
    public MapCardPresenter<MapCardRouter> get() {
        return providePresenter();
    }

    public MapCardPresenter<MapCardRouter> providePresenter() {
        // A provider that throws aborts creation before the module runs, and a null presenter from
        // the module raises a NullPointerException with the message below.
        return Preconditions.checkNotNull(
                module.createPresenter(
                        ioSchedulerProvider.get(),
                        mainSchedulerProvider.get(),
                        mapDelegateProvider.get(),
                        coreProvider.get(),
                        contextProvider.get(),
                        circleStoreProvider.get(),
                        circleObservableProvider.get(),
                        circleIdProvider.get(),
                        eventTrackerProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static entry point for wiring; it only stores the arguments and resolves nothing until
     * get().
     */
    public static Factory<MapCardPresenter<MapCardRouter>> create(
            MapCardModule module, Provider<Scheduler> ioSchedulerProvider,
            Provider<Scheduler> mainSchedulerProvider,
            Provider<MapCardMapDelegate<MapCardViewContract>> mapDelegateProvider,
            Provider<EventBus> coreProvider,
            Provider<Context> contextProvider,
            Provider<PlaceRepository> circleStoreProvider,
            Provider<Observable<CircleEntity>> circleObservableProvider,
            Provider<String> circleIdProvider, Provider<ShakeFeedbackManager> eventTrackerProvider) {
        return new MapCardModule_ProvidePresenterFactory(
                module,
                ioSchedulerProvider,
                mainSchedulerProvider,
                mapDelegateProvider,
                coreProvider,
                contextProvider,
                circleStoreProvider,
                circleObservableProvider,
                circleIdProvider, eventTrackerProvider);
    }
}
