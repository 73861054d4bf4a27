/*
 * Supplies PlacesListController instances for injection by pulling one value from each of eight
 * providers and passing them to PlacesListModule.provideController. The constructor only stores
 * the module and providers, and create is a static shortcut to it. Each get call asks every
 * provider again and calls the module again, which builds a new presenter and controller and
 * overwrites the module's presenter field, so the module keeps only the latest presenter. A null
 * result from the module is turned into an exception.
 */
package com.miritec.koko.places.home.places_list;

import android.app.Application;

import com.miritec.koko.premium.CirclePremiumState;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.PlaceEntity;
import com.miritec.model_store.repository.PlaceRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Flowable;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

import javax.inject.Provider;

/**
 * The module whose provideController builds each controller; it is held for the factory's
 * lifetime, so every get goes through the same instance.
 */
public final class PlacesListModuleFactory implements Factory<PlacesListController> {
  private final PlacesListModule module;
  /**
   * The providers follow the parameter order of provideController: application, subscribe
   * scheduler, observe scheduler, place entities, active circle, premium state, selected place
   * type and place repository.
   */
  private final Provider<Application> applicationProvider;
  private final Provider<Scheduler> subscribeSchedulerProvider;
  private final Provider<Scheduler> observeSchedulerProvider;
  private final Provider<Flowable<List<PlaceEntity>>> placeEntitiesProvider;
  private final Provider<Observable<CircleEntity>> circleProvider;
  private final Provider<Flowable<CirclePremiumState>> premiumStateProvider;
  private final Provider<PublishSubject<Integer>> selectedPlaceTypeProvider;
  private final Provider<PlaceRepository> placeRepositoryProvider;

  public PlacesListModuleFactory(
      PlacesListModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<Flowable<List<PlaceEntity>>> placeEntitiesProvider,
      Provider<Observable<CircleEntity>> circleProvider,
      Provider<Flowable<CirclePremiumState>> premiumStateProvider,
      Provider<PublishSubject<Integer>> selectedPlaceTypeProvider,
      Provider<PlaceRepository> placeRepositoryProvider) {
    // These asserts run only when Java assertions are enabled. Otherwise a null provider shows up
    // as a NullPointerException on the first get.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert subscribeSchedulerProvider != null;
    this.subscribeSchedulerProvider = subscribeSchedulerProvider;
    assert observeSchedulerProvider != null;
    this.observeSchedulerProvider = observeSchedulerProvider;
    assert placeEntitiesProvider != null;
    this.placeEntitiesProvider = placeEntitiesProvider;
    assert circleProvider != null;
    this.circleProvider = circleProvider;
    assert premiumStateProvider != null;
    this.premiumStateProvider = premiumStateProvider;
    assert selectedPlaceTypeProvider != null;
    this.selectedPlaceTypeProvider = selectedPlaceTypeProvider;
    assert placeRepositoryProvider != null;
    this.placeRepositoryProvider = placeRepositoryProvider;
  }

  @Override
  public PlacesListController get() {
    // Provider values are fetched in argument order on every call. checkNotNull throws
    // NullPointerException with the given message if provideController returns null, which the
    // shown module does not do, since it always returns a new controller.
    return Preconditions.checkNotNull(
        module.provideController(applicationProvider.get(),
            subscribeSchedulerProvider.get(),
            observeSchedulerProvider.get(),
            placeEntitiesProvider.get(),
            circleProvider.get(),
            premiumStateProvider.get(),
            selectedPlaceTypeProvider.get(), 
            placeRepositoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static factory that takes the same arguments as the constructor and performs the same checks.
   */
  public static Factory<PlacesListController> create(
      PlacesListModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<Flowable<List<PlaceEntity>>> placeEntitiesProvider,
      Provider<Observable<CircleEntity>> circleProvider,
      Provider<Flowable<CirclePremiumState>> premiumStateProvider,
      Provider<PublishSubject<Integer>> selectedPlaceTypeProvider,
      Provider<PlaceRepository> placeRepositoryProvider) {
    return new PlacesListModuleFactory(
        module,
        applicationProvider,
        subscribeSchedulerProvider,
        observeSchedulerProvider,
        placeEntitiesProvider,
        circleProvider,
        premiumStateProvider,
        selectedPlaceTypeProvider,
        placeRepositoryProvider);
  }

}
