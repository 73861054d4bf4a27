/*
 * Supplies the share-code router by pulling all ten of its inputs from providers and passing them
 * to ShareCodeModule.provideRouter. That method also creates the interactor and wires it to the
 * presenter. Providers are held from construction and queried afresh on every get. Each get
 * therefore runs provideRouter again, building a new router and interactor and replacing the
 * interactor the module has stored.
 */
package com.miritec.koko.logged_in.onboarding.circles.create.share_code;

import android.app.Application;
import android.content.Context;

import com.miritec.circlecodes.CircleCodesStateManager;
import com.miritec.koko.logged_in.onboarding.circles.create.CreateInteractor;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.subjects.PublishSubject;

public final class ShareCodeModule_ProvideRouterFactory implements Factory<ShareCodeRouter> {
  /**
   * Module whose provideRouter does the building and whose interactor field is updated as a side
   * effect.
   */
  private final ShareCodeModule module;

  private final Provider<Application> applicationProvider;

  /**
   * The two Scheduler providers are told apart only by position: the first feeds the interactor's
   * subscribe scheduler and the second its observe scheduler.
   */
  private final Provider<Scheduler> subscribeSchedulerProvider;

  private final Provider<Scheduler> observeSchedulerProvider;

  /**
   * Within one provideRouter call, the presenter is fetched once and given to both the router and
   * the new interactor, so both share that instance.
   */
  private final Provider<ShareCodePresenter> presenterProvider;

  private final Provider<CircleCodesStateManager> circleCodeStoreProvider;

  private final Provider<Observable<CircleEntity>> circleEntityProvider;

  private final Provider<Context> contextProvider;

  private final Provider<AnalyticsTracker> analyticsProvider;

  /**
   * Activity event stream the interactor watches for the share result. The interactor accepts a
   * null value and then skips that subscription.
   */
  private final Provider<PublishSubject<ActivityEvent>> activityEventsProvider;

  /**
   * Provides the create flow's ScreenNavigator, which the interactor uses to leave this screen.
   */
  private final Provider<CreateInteractor.ScreenNavigator> createInteractorProvider;

  /**
   * Each argument must be non-null; the asserts only enforce this when Java assertions are
   * enabled.
   */
  public ShareCodeModule_ProvideRouterFactory(
      ShareCodeModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<ShareCodePresenter> presenterProvider,
      Provider<CircleCodesStateManager> circleCodeStoreProvider,
      Provider<Observable<CircleEntity>> circleEntityProvider,
      Provider<Context> contextProvider,
      Provider<AnalyticsTracker> analyticsProvider,
      Provider<PublishSubject<ActivityEvent>> activityEventsProvider,
      Provider<CreateInteractor.ScreenNavigator> createInteractorProvider) {
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert subscribeSchedulerProvider != null;
    this.subscribeSchedulerProvider = subscribeSchedulerProvider;
    assert observeSchedulerProvider != null;
    this.observeSchedulerProvider = observeSchedulerProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert circleCodeStoreProvider != null;
    this.circleCodeStoreProvider = circleCodeStoreProvider;
    assert circleEntityProvider != null;
    this.circleEntityProvider = circleEntityProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
    assert activityEventsProvider != null;
    this.activityEventsProvider = activityEventsProvider;
    assert createInteractorProvider != null;
    this.createInteractorProvider = createInteractorProvider;
  }

  @Override
  public ShareCodeRouter get() {  
    return provideRouter();
  }

  /**
   * Arguments are fetched in the module method's parameter order. Because both scheduler providers
   * share one type, swapping them would silently swap the interactor's schedulers.
   */
  public ShareCodeRouter provideRouter() {  
    return Preconditions.checkNotNull(
        module.provideRouter(
            applicationProvider.get(),
            subscribeSchedulerProvider.get(),
            observeSchedulerProvider.get(),
            presenterProvider.get(),
            circleCodeStoreProvider.get(),
            circleEntityProvider.get(),
            contextProvider.get(),
            analyticsProvider.get(),
            activityEventsProvider.get(),
            createInteractorProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point equivalent to the constructor, taking the same eleven arguments in the same
   * order.
   */
  public static Factory<ShareCodeRouter> create(
      ShareCodeModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<ShareCodePresenter> presenterProvider,
      Provider<CircleCodesStateManager> circleCodeStoreProvider,
      Provider<Observable<CircleEntity>> circleEntityProvider,
      Provider<Context> contextProvider,
      Provider<AnalyticsTracker> analyticsProvider,
      Provider<PublishSubject<ActivityEvent>> activityEventsProvider,
      Provider<CreateInteractor.ScreenNavigator> createInteractorProvider) {
    return new ShareCodeModule_ProvideRouterFactory(
        module,
        applicationProvider,
        subscribeSchedulerProvider,
        observeSchedulerProvider,
        presenterProvider,
        circleCodeStoreProvider,
        circleEntityProvider,
        contextProvider,
        analyticsProvider,
        activityEventsProvider,
        createInteractorProvider);
  }
}
