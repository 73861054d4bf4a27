/*
 * Produces the router by calling the module's createRouter with seven dependencies, each pulled
 * from its provider at the moment get is called. Calling get therefore also creates the
 * interactor, hands it to the presenter and stores it in the module, which is what makes the
 * interactor provider usable afterwards. The two scheduler providers are passed in order as the
 * subscribe and the observe scheduler.
 */
package com.miritec.koko.settings.circle_modifier.option_list.edit_circle_name;

import android.view.MenuItem;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import javax.inject.Provider;

import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.circle.CircleStore;
import com.miritec.model_store.repository.CircleRepository;

public final class EditCircleNameModule_ProvideRouterFactory
    implements Factory<EditCircleNameRouter> {
  private final EditCircleNameModule module;

  /**
   * Passed to createRouter as the subscribe scheduler, which the interactor uses for subscribeOn.
   */
  private final Provider<Scheduler> ioScheduler;

  /**
   * Passed as the observe scheduler, on which the interactor delivers repository results and menu
   * taps to the presenter.
   */
  private final Provider<Scheduler> mainScheduler;

  /**
   * The presenter obtained here is the one that receives the new interactor through setInteractor.
   */
  private final Provider<EditCircleNamePresenter> presenterProvider;

  /**
   * Read source for the circle; createRouter passes it to the interactor as its repository.
   */
  private final Provider<CircleRepository> circleStoreProvider;

  private final Provider<CircleStore> circleUpdaterProvider;

  private final Provider<Observable<MenuItem>> menuItemsProvider;

  private final Provider<AnalyticsTracker> analyticsProvider;

  public EditCircleNameModule_ProvideRouterFactory(
      EditCircleNameModule module,
      Provider<Scheduler> ioScheduler,
      Provider<Scheduler> mainScheduler,
      Provider<EditCircleNamePresenter> presenterProvider,
      Provider<CircleRepository> circleStoreProvider,
      Provider<CircleStore> circleUpdaterProvider,
      Provider<Observable<MenuItem>> menuItemsProvider,
      Provider<AnalyticsTracker> analyticsProvider) {
    assert module != null;
    this.module = module;
    assert ioScheduler != null;
    this.ioScheduler = ioScheduler;
    assert mainScheduler != null;
    this.mainScheduler = mainScheduler;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert circleStoreProvider != null;
    this.circleStoreProvider = circleStoreProvider;
    assert circleUpdaterProvider != null;
    this.circleUpdaterProvider = circleUpdaterProvider;
    assert menuItemsProvider != null;
    this.menuItemsProvider = menuItemsProvider;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public EditCircleNameRouter get() {
    // Every get call runs createRouter again, which builds a fresh router and interactor and
    // replaces the one stored in the module.
    return Preconditions.checkNotNull(
        module.createRouter(
            ioScheduler.get(),
            mainScheduler.get(),
            presenterProvider.get(),
            circleStoreProvider.get(),
            circleUpdaterProvider.get(),
            menuItemsProvider.get(),
            analyticsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<EditCircleNameRouter> create(
      EditCircleNameModule module,
      Provider<Scheduler> ioScheduler,
      Provider<Scheduler> mainScheduler,
      Provider<EditCircleNamePresenter> presenterProvider,
      Provider<CircleRepository> circleStoreProvider,
      Provider<CircleStore> circleUpdaterProvider,
      Provider<Observable<MenuItem>> menuItemsProvider,
      Provider<AnalyticsTracker> analyticsProvider) {
    return new EditCircleNameModule_ProvideRouterFactory(
        module,
        ioScheduler,
        mainScheduler,
        presenterProvider,
        circleStoreProvider,
        circleUpdaterProvider,
        menuItemsProvider,
        analyticsProvider);
  }
}
