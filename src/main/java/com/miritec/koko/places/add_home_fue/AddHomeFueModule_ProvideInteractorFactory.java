/*
 * Dagger Factory that produces the add-home interactor by pulling one value from each of ten
 * providers and passing them, in order, to AddHomeFueModule.createInteractor. The providers are
 * stored at construction and read only inside get. Each get call therefore resolves every
 * dependency again and asks the module for a fresh interactor. A null result from the module
 * becomes an exception instead of being returned.
 */
package com.miritec.koko.places.add_home_fue;

import android.content.Context;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.utilities.shake.ShakeFeedbackManager;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.repository.ReverseGeocodeRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;
import javax.inject.Provider;

public final class AddHomeFueModule_ProvideInteractorFactory implements Factory<AddHomeFuePresenter<AddHomeFueRouter>> {
  /**
   * Holds the circle id that createInteractor appends to whatever the providers supply.
   */
  private final AddHomeFueModule module;

  private final Provider<Scheduler> ioSchedulerProvider;

  private final Provider<Scheduler> mainSchedulerProvider;

  private final Provider<AddHomeFuePresenter2<AddHomeFueView2>> presenterProvider;

  /**
   * Supplies the EventBus passed as createInteractor's fourth argument.
   */
  private final Provider<EventBus> configProvider;

  private final Provider<Context> contextProvider;

  /**
   * Supplies the circle stream that the interactor receives unchanged.
   */
  private final Provider<Observable<CircleEntity>> circleProvider;

  private final Provider<PublishSubject<ActivityEvent>> activityEventsProvider;

  /**
   * Its value fills createInteractor's currentUserId parameter; the module's own circleId is added
   * separately inside createInteractor.
   */
  private final Provider<String> circleIdProvider;

  private final Provider<ReverseGeocodeRepository> placeStoreProvider;

  /**
   * Supplies the ShakeFeedbackManager passed as the last provided argument.
   */
  private final Provider<ShakeFeedbackManager> utilsProvider;

  public AddHomeFueModule_ProvideInteractorFactory(
      AddHomeFueModule module,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<AddHomeFuePresenter2<AddHomeFueView2>> presenterProvider,
      Provider<EventBus> configProvider,
      Provider<Context> contextProvider,
      Provider<Observable<CircleEntity>> circleProvider,
      Provider<PublishSubject<ActivityEvent>> activityEventsProvider,
      Provider<String> circleIdProvider,
      Provider<ReverseGeocodeRepository> placeStoreProvider,
      Provider<ShakeFeedbackManager> utilsProvider) {  
    // These asserts run only when the JVM has assertions enabled. Otherwise a null provider is
    // stored and only fails in get, with a NullPointerException.
    assert module != null;
    this.module = module;
    assert ioSchedulerProvider != null;
    this.ioSchedulerProvider = ioSchedulerProvider;
    assert mainSchedulerProvider != null;
    this.mainSchedulerProvider = mainSchedulerProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert configProvider != null;
    this.configProvider = configProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert circleProvider != null;
    this.circleProvider = circleProvider;
    assert activityEventsProvider != null;
    this.activityEventsProvider = activityEventsProvider;
    assert circleIdProvider != null;
    this.circleIdProvider = circleIdProvider;
    assert placeStoreProvider != null;
    this.placeStoreProvider = placeStoreProvider;
    assert utilsProvider != null;
    this.utilsProvider = utilsProvider;
  }

  @Override
  public AddHomeFuePresenter<AddHomeFueRouter> get() {  
    // Every provider's get runs on each call, in field order, before the module method.
    // checkNotNull throws a NullPointerException with the given message if the module returns
    // null.
    return Preconditions.checkNotNull(
        module.createInteractor(
            ioSchedulerProvider.get(),
            mainSchedulerProvider.get(),
            presenterProvider.get(),
            configProvider.get(),
            contextProvider.get(),
            circleProvider.get(),
            activityEventsProvider.get(),
            circleIdProvider.get(),
            placeStoreProvider.get(),
            utilsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point, equivalent to calling the constructor with the same arguments.
   */
  public static Factory<AddHomeFuePresenter<AddHomeFueRouter>> create(
      AddHomeFueModule module,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<AddHomeFuePresenter2<AddHomeFueView2>> presenterProvider,
      Provider<EventBus> configProvider,
      Provider<Context> contextProvider,
      Provider<Observable<CircleEntity>> circleProvider,
      Provider<PublishSubject<ActivityEvent>> activityEventsProvider,
      Provider<String> circleIdProvider,
      Provider<ReverseGeocodeRepository> placeStoreProvider,
      Provider<ShakeFeedbackManager> utilsProvider) {  
    return new AddHomeFueModule_ProvideInteractorFactory(
        module,
        ioSchedulerProvider,
        mainSchedulerProvider,
        presenterProvider,
        configProvider,
        contextProvider,
        circleProvider,
        activityEventsProvider,
        circleIdProvider,
        placeStoreProvider,
        utilsProvider);
  }
}
