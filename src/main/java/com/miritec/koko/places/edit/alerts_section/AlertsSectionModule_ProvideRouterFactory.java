/*
 * Dagger factory that produces an AlertsSectionRouter by pulling one value from each of its
 * providers and passing them to AlertsSectionModule.provideRouter. The io scheduler becomes the
 * presenter's subscribe scheduler and the main scheduler its observe scheduler, following the
 * argument order. Every get call runs provideRouter again, so each call builds a new presenter and
 * router and replaces the module's stored presenter. A null result from the module is turned into
 * a NullPointerException carrying a fixed message.
 */
package com.miritec.koko.places.edit.alerts_section;

import android.app.Application;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.premium.PlaceAlertLimits;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.repository.PlaceRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.Observable;
import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class AlertsSectionModule_ProvideRouterFactory implements Factory {
    private final AlertsSectionModule module;
    private final Provider<Application> application;
    private final Provider<Scheduler> ioScheduler;
    private final Provider<Scheduler> mainScheduler;
    private final Provider<Observable<CircleEntity>> circleObservable;
    private final Provider<String> userId;
    private final Provider<PlaceRepository> placeStore;
    private final Provider<EventBus> metrics;
    private final Provider<PlaceAlertLimits> premiumManager;

    /**
     * These asserts only run when the JVM has assertions enabled; without that, a null provider is
     * stored and fails later at get.
     */
    public AlertsSectionModule_ProvideRouterFactory(AlertsSectionModule module, Provider<Application> application, Provider<Scheduler> ioScheduler, Provider<Scheduler> mainScheduler, Provider<Observable<CircleEntity>> circleObservable, Provider<String> userId, Provider<PlaceRepository> placeStore, Provider<EventBus> metrics, Provider<PlaceAlertLimits> premiumManager) {
        assert module != null;
        this.module = module;
        assert application != null;
        this.application = application;
        assert ioScheduler != null;
        this.ioScheduler = ioScheduler;
        assert mainScheduler != null;
        this.mainScheduler = mainScheduler;
        assert circleObservable != null;
        this.circleObservable = circleObservable;
        assert userId != null;
        this.userId = userId;
        assert placeStore != null;
        this.placeStore = placeStore;
        assert metrics != null;
        this.metrics = metrics;
        assert premiumManager != null;
        this.premiumManager = premiumManager;
    }

    @Override
    public Object get() {
        return provideRouter();
    }

    /**
     * Each provider's get is called on every invocation, in the order of the module's parameters.
     */
    public AlertsSectionRouter provideRouter() {
        return Preconditions.checkNotNull(
          module.provideRouter(
              application.get(), ioScheduler.get(), mainScheduler.get(), circleObservable.get(), userId.get(), placeStore.get(), metrics.get(), premiumManager.get()),
          "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static entry point that returns the same factory typed as Factory of AlertsSectionRouter.
     */
    public static Factory<AlertsSectionRouter> create(AlertsSectionModule module, Provider<Application> application, Provider<Scheduler> ioScheduler, Provider<Scheduler> mainScheduler, Provider<Observable<CircleEntity>> circleObservable, Provider<String> userId, Provider<PlaceRepository> placeStore, Provider<EventBus> metrics, Provider<PlaceAlertLimits> premiumManager) {
        return new AlertsSectionModule_ProvideRouterFactory(module, application, ioScheduler, mainScheduler, circleObservable, userId, placeStore, metrics, premiumManager);
    }
}
