/*
 * Supplies the viewer router by pulling an application, two schedulers and a presenter from its
 * providers and passing them to the module's provideRouter. That method also builds the interactor
 * and stores it on the module. As a result, each get here also replaces the interactor that
 * provideInteractor returns.
 */
package com.miritec.koko.love_note.love_note_viewer;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import io.reactivex.Scheduler;

public final class LoveNoteViewerModule_ProvideRouterFactory implements Factory<LoveNoteViewerRouter> {
  private final LoveNoteViewerModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<Scheduler> ioSchedulerProvider;

  private final Provider<Scheduler> uiSchedulerProvider;

  private final Provider<LoveNoteViewerPresenter> presenterProvider;

  /**
   * Providers are only stored here. Their values are fetched on each get and never cached.
   */
  public LoveNoteViewerModule_ProvideRouterFactory(
      LoveNoteViewerModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> uiSchedulerProvider,
      Provider<LoveNoteViewerPresenter> presenterProvider) {
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert ioSchedulerProvider != null;
    this.ioSchedulerProvider = ioSchedulerProvider;
    assert uiSchedulerProvider != null;
    this.uiSchedulerProvider = uiSchedulerProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public LoveNoteViewerRouter get() {
    // Arguments map by position: ioSchedulerProvider feeds provideRouter's subscribeScheduler and
    // uiSchedulerProvider feeds its observeScheduler, and the providers are read in that order
    // before the call. A null router throws NullPointerException.
    return Preconditions.checkNotNull(
        module.provideRouter(
            applicationProvider.get(),
            ioSchedulerProvider.get(),
            uiSchedulerProvider.get(),
            presenterProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LoveNoteViewerRouter> create(
      LoveNoteViewerModule module,
      Provider<Application> applicationProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> uiSchedulerProvider,
      Provider<LoveNoteViewerPresenter> presenterProvider) {
    return new LoveNoteViewerModule_ProvideRouterFactory(
        module,
        applicationProvider,
        ioSchedulerProvider,
        uiSchedulerProvider,
        presenterProvider);
  }
}
