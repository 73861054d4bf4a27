/*
 * Provides a Dagger factory that produces a DeletePlaceRouter by calling the module's createRouter
 * with one fresh value from each of eight providers, passed in declared order. The constructor
 * asserts that each argument is non-null and stores it; create is a static shortcut to the
 * constructor. get does no caching, so each call runs createRouter again, which builds a new
 * presenter and starts a new place load.
 */
package com.miritec.koko.places.edit.delete;

import android.app.Application;

import com.miritec.koko.api.KokoNetworkApi;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.repository.MemberRepository;
import com.miritec.model_store.repository.PlaceRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class DeletePlaceModule_ProvideRouterFactory
    implements Factory<DeletePlaceRouter> {
  private final DeletePlaceModule module;
  private final Provider<Application> applicationProvider;
  private final Provider<Scheduler> ioSchedulerProvider;
  private final Provider<Scheduler> mainSchedulerProvider;
  private final Provider<KokoNetworkApi> apiProvider;
  private final Provider<Observable<CircleEntity>> circleObservableProvider;
  private final Provider<String> placeIdProvider;
  private final Provider<PlaceRepository> placeStoreProvider;
  private final Provider<MemberRepository> dataStoreProvider;

  public DeletePlaceModule_ProvideRouterFactory(
      DeletePlaceModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<KokoNetworkApi> apiProvider,
      Provider<Observable<CircleEntity>> circleObservableProvider,
      Provider<String> placeIdProvider,
      Provider<PlaceRepository> placeStoreProvider,
      Provider<MemberRepository> dataStoreProvider) {
    // Java assertions only run when enabled; with them off, a null provider is stored and fails
    // later, when get() dereferences it.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert ioSchedulerProvider != null;
    this.ioSchedulerProvider = ioSchedulerProvider;
    assert mainSchedulerProvider != null;
    this.mainSchedulerProvider = mainSchedulerProvider;
    assert apiProvider != null;
    this.apiProvider = apiProvider;
    assert circleObservableProvider != null;
    this.circleObservableProvider = circleObservableProvider;
    assert placeIdProvider != null;
    this.placeIdProvider = placeIdProvider;
    assert placeStoreProvider != null;
    this.placeStoreProvider = placeStoreProvider;
    assert dataStoreProvider != null;
    this.dataStoreProvider = dataStoreProvider;
  }

  @Override
  public DeletePlaceRouter get() {
    // If createRouter returns null, checkNotNull throws a NullPointerException with this message
    // instead of passing null on to injection sites.
    return Preconditions.checkNotNull(
        module.createRouter(
                applicationProvider.get(),
                ioSchedulerProvider.get(),
                mainSchedulerProvider.get(),
                apiProvider.get(),
                circleObservableProvider.get(),
                placeIdProvider.get(),
                placeStoreProvider.get(),
                dataStoreProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Returns a new factory on each call; the arguments follow the constructor's order.
   */
  public static Factory<DeletePlaceRouter> create(
      DeletePlaceModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<KokoNetworkApi> apiProvider,
      Provider<Observable<CircleEntity>> circleObservableProvider,
      Provider<String> placeIdProvider,
      Provider<PlaceRepository> placeStoreProvider,
      Provider<MemberRepository> dataStoreProvider) {
    return new DeletePlaceModule_ProvideRouterFactory(
        module,
        applicationProvider,
        ioSchedulerProvider,
        mainSchedulerProvider,
        apiProvider,
        circleObservableProvider,
        placeIdProvider,
        placeStoreProvider,
        dataStoreProvider);
  }
}
