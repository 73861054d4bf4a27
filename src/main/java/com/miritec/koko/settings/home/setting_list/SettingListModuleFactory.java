/*
 * Supplies the section queue by calling SettingListModule.provideSections with fresh values from
 * four providers on each get. The constructor stores the module and the providers, and create is a
 * static shortcut for it. A null result from the module is rejected rather than returned.
 */
package com.miritec.koko.settings.home.setting_list;

import android.app.Application;

import com.miritec.model_store.base.localstore.CircleEntity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import java.util.Queue;

import javax.inject.Provider;

public final class SettingListModuleFactory implements Factory<Queue<SettingListSection>> {
  private final SettingListModule module;

  private final Provider<Scheduler> mainSchedulerProvider;

  private final Provider<Scheduler> ioSchedulerProvider;

  private final Provider<Observable<CircleEntity>> circleObservableProvider;

  private final Provider<Application> applicationProvider;

  public SettingListModuleFactory(
      SettingListModule module,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Observable<CircleEntity>> circleObservableProvider,
      Provider<Application> applicationProvider) {
    // These asserts run only when assertions are enabled; otherwise a null provider is stored and
    // fails later at get.
    assert module != null;
    this.module = module;
    assert mainSchedulerProvider != null;
    this.mainSchedulerProvider = mainSchedulerProvider;
    assert ioSchedulerProvider != null;
    this.ioSchedulerProvider = ioSchedulerProvider;
    assert circleObservableProvider != null;
    this.circleObservableProvider = circleObservableProvider;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  /**
   * provideSections builds new headers and sections on every call, so each get returns a new queue
   * unless a caller caches it.
   */
  @Override
  public Queue<SettingListSection> get() {
    // checkNotNull throws NullPointerException with the given message if provideSections returns
    // null.
    return Preconditions.checkNotNull(
        module.provideSections(
            mainSchedulerProvider.get(),
            ioSchedulerProvider.get(),
            circleObservableProvider.get(),
            applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Queue<SettingListSection>> create(
      SettingListModule module,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Observable<CircleEntity>> circleObservableProvider,
      Provider<Application> applicationProvider) {
    return new SettingListModuleFactory(
        module,
        mainSchedulerProvider,
        ioSchedulerProvider,
        circleObservableProvider,
        applicationProvider);
  }
}
