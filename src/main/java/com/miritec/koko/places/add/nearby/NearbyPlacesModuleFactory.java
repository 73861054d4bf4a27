/*
 * Supplies NearbyPlacesView instances to a Dagger graph by keeping the module plus one Provider
 * for each createView argument. Each get call pulls a value from every provider and hands them, in
 * createView's parameter order, to module.createView. Nothing is cached here, so since createView
 * always builds a new presenter, every get yields a new presenter and view. The static create
 * method only forwards to the constructor. A null result from the module is rejected instead of
 * being returned.
 */
package com.miritec.koko.places.add.nearby;

import android.app.Application;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.api.KokoNetworkApi;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.repository.PlaceRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.Observable;
import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class NearbyPlacesModuleFactory implements Factory<NearbyPlacesView> {
  private final NearbyPlacesModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<Scheduler> ioSchedulerProvider;

  private final Provider<Scheduler> uiSchedulerProvider;

  /**
   * Supplies the EventBus passed as createView's loaderManager argument.
   */
  private final Provider<EventBus> core360Provider;

  private final Provider<Observable<CircleEntity>> circleObservableProvider;

  private final Provider<KokoNetworkApi> placesApiProvider;

  private final Provider<PlaceRepository> placesStoreProvider;

  private final Provider<SearchSessionHolder> sessionTokenHolderProvider;

  public NearbyPlacesModuleFactory(
      NearbyPlacesModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> uiSchedulerProvider,
      Provider<EventBus> core360Provider,
      Provider<Observable<CircleEntity>> circleObservableProvider,
      Provider<KokoNetworkApi> placesApiProvider,
      Provider<PlaceRepository> placesStoreProvider,
      Provider<SearchSessionHolder> sessionTokenHolderProvider) {
    // These asserts only run when JVM assertions are enabled; otherwise a null provider is stored
    // and fails later, when get calls it.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert ioSchedulerProvider != null;
    this.ioSchedulerProvider = ioSchedulerProvider;
    assert uiSchedulerProvider != null;
    this.uiSchedulerProvider = uiSchedulerProvider;
    assert core360Provider != null;
    this.core360Provider = core360Provider;
    assert circleObservableProvider != null;
    this.circleObservableProvider = circleObservableProvider;
    assert placesApiProvider != null;
    this.placesApiProvider = placesApiProvider;
    assert placesStoreProvider != null;
    this.placesStoreProvider = placesStoreProvider;
    assert sessionTokenHolderProvider != null;
    this.sessionTokenHolderProvider = sessionTokenHolderProvider;
  }

  @Override
  public NearbyPlacesView get() {
    // Delegates to provideView, so get and provideView build views the same way.
    return provideView();
  }

  public NearbyPlacesView provideView() {
    // Dagger's checkNotNull throws NullPointerException with this message if createView returns
    // null.
    return Preconditions.checkNotNull(
        module.createView(applicationProvider.get(),
            ioSchedulerProvider.get(),
            uiSchedulerProvider.get(),
            core360Provider.get(),
            circleObservableProvider.get(),
            placesApiProvider.get(),
            placesStoreProvider.get(),
            sessionTokenHolderProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point used by generated components; equivalent to calling the constructor.
   */
  public static Factory<NearbyPlacesView> create(
      NearbyPlacesModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> uiSchedulerProvider,
      Provider<EventBus> core360Provider,
      Provider<Observable<CircleEntity>> circleObservableProvider,
      Provider<KokoNetworkApi> placesApiProvider,
      Provider<PlaceRepository> placesStoreProvider,
      Provider<SearchSessionHolder> sessionTokenHolderProvider) {
    return new NearbyPlacesModuleFactory(module,
        applicationProvider,
        ioSchedulerProvider,
        uiSchedulerProvider,
        core360Provider,
        circleObservableProvider,
        placesApiProvider,
        placesStoreProvider,
        sessionTokenHolderProvider);
  }
}
