/*
 * Supplies PlaceDetailsInteractor instances through dagger's Factory interface by calling
 * EditPlaceDetailsModule.createInteractor with values taken from seven providers. Each get reads
 * every provider afresh and calls the module again. As a result, every call builds a new presenter
 * and interactor, and the module's presenter field points at the latest one. The static create
 * method returns a new factory over the same arguments.
 */
package com.miritec.koko.places.edit.place_details;

import android.app.Application;

import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.repository.PlaceRepository;
import com.miritec.model_store.repository.ReverseGeocodeRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import javax.inject.Provider;

public final class EditPlaceDetailsModuleFactory implements Factory<PlaceDetailsInteractor> {
  private final EditPlaceDetailsModule module;

  private final Provider<Application> applicationProvider;

  /**
   * Both providers have the same Scheduler type, so their order decides which scheduler is used
   * for subscribing and which for observing.
   */
  private final Provider<Scheduler> subscribeSchedulerProvider;

  private final Provider<Scheduler> observeSchedulerProvider;

  private final Provider<PlaceRepository> placeStoreProvider;

  private final Provider<ReverseGeocodeRepository> geocoderProvider;

  private final Provider<Observable<CircleEntity>> circleProvider;

  /**
   * Despite its name, this provider fills createInteractor's last parameter, selectedCircleId; the
   * place id itself comes from the module's constructor.
   */
  private final Provider<String> placeIdProvider;

  public EditPlaceDetailsModuleFactory(
      EditPlaceDetailsModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<PlaceRepository> placeStoreProvider,
      Provider<ReverseGeocodeRepository> geocoderProvider,
      Provider<Observable<CircleEntity>> circleProvider,
      Provider<String> placeIdProvider) {
    // These asserts run only when Java assertions are enabled; otherwise a null provider is stored
    // and fails later, inside get.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert subscribeSchedulerProvider != null;
    this.subscribeSchedulerProvider = subscribeSchedulerProvider;
    assert observeSchedulerProvider != null;
    this.observeSchedulerProvider = observeSchedulerProvider;
    assert placeStoreProvider != null;
    this.placeStoreProvider = placeStoreProvider;
    assert geocoderProvider != null;
    this.geocoderProvider = geocoderProvider;
    assert circleProvider != null;
    this.circleProvider = circleProvider;
    assert placeIdProvider != null;
    this.placeIdProvider = placeIdProvider;
  }

  @Override
  public PlaceDetailsInteractor get() {
    // checkNotNull throws NullPointerException with the given message if createInteractor returns
    // null.
    return Preconditions.checkNotNull(
        module.createInteractor(
            applicationProvider.get(),
            subscribeSchedulerProvider.get(),
            observeSchedulerProvider.get(),
            placeStoreProvider.get(),
            geocoderProvider.get(),
            circleProvider.get(),
            placeIdProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Same as the constructor, but typed as the Factory interface.
   */
  public static Factory<PlaceDetailsInteractor> create(
      EditPlaceDetailsModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<PlaceRepository> placeStoreProvider,
      Provider<ReverseGeocodeRepository> geocoderProvider,
      Provider<Observable<CircleEntity>> circleProvider,
      Provider<String> placeIdProvider) {
    return new EditPlaceDetailsModuleFactory(
        module,
        applicationProvider,
        subscribeSchedulerProvider,
        observeSchedulerProvider,
        placeStoreProvider,
        geocoderProvider,
        circleProvider,
        placeIdProvider);
  }
}
