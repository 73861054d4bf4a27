/*
 * Dagger-style factory that builds a new HistoryScreenPresenter on every get() by passing the
 * application, an interactor and a map presenter to HistoryModule.provideScreenPresenter. The
 * interactor and presenter come from separate providers. Whether the router gets the same
 * presenter the interactor was built with depends on how those providers are scoped.
 */
package com.miritec.koko.history;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class HistoryScreenPresenterFactory implements Factory<HistoryScreenPresenter> {
  private final HistoryModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<HistoryInteractor> interactorProvider;

  private final Provider<HistoryPresenter<HistoryView>> historyPresenterProvider;

  public HistoryScreenPresenterFactory(
      HistoryModule module,
      Provider<Application> applicationProvider,
      Provider<HistoryInteractor> interactorProvider,
      Provider<HistoryPresenter<HistoryView>> historyPresenterProvider) {
    // These null checks only run with assertions enabled.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
    assert historyPresenterProvider != null;
    this.historyPresenterProvider = historyPresenterProvider;
  }

  @Override
  public HistoryScreenPresenter get() {
    return provideInstance();
  }

  public HistoryScreenPresenter provideInstance() {
    // The argument order here differs from the constructor's: application, interactor, then
    // presenter, matching the module method. A null result throws NullPointerException with the
    // message below.
    return Preconditions.checkNotNull(
        module.provideScreenPresenter(
            applicationProvider.get(), interactorProvider.get(), historyPresenterProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<HistoryScreenPresenter> create(
      HistoryModule module,
      Provider<Application> applicationProvider,
      Provider<HistoryInteractor> interactorProvider,
      Provider<HistoryPresenter<HistoryView>> historyPresenterProvider) {
    return new HistoryScreenPresenterFactory(
        module, applicationProvider, interactorProvider, historyPresenterProvider);
  }
}
