/*
 * Fills in HistoryBuilder's model, presenter and router fields from three providers that are
 * supplied when it is built. injectMembers asks each provider for a value every time it runs.
 * Whether those values are shared depends on the providers.
 */
package com.miritec.koko.history;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HistoryBuilder_Factory implements MembersInjector<HistoryBuilder> {
  private final Provider<HistoryScreenPresenter> modelProvider;

  private final Provider<HistoryPresenter<HistoryView>> presenterProvider;

  private final Provider<HistoryInteractor> routerProvider;

  public HistoryBuilder_Factory(
      Provider<HistoryScreenPresenter> modelProvider,
      Provider<HistoryPresenter<HistoryView>> presenterProvider,
      Provider<HistoryInteractor> routerProvider) {
    // These checks run only when Java assertions are enabled; otherwise a null provider fails
    // later, in injectMembers.
    assert modelProvider != null;
    this.modelProvider = modelProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert routerProvider != null;
    this.routerProvider = routerProvider;
  }

  public static MembersInjector<HistoryBuilder> create(
      Provider<HistoryScreenPresenter> modelProvider,
      Provider<HistoryPresenter<HistoryView>> presenterProvider,
      Provider<HistoryInteractor> routerProvider) {
    return new HistoryBuilder_Factory(modelProvider, presenterProvider, routerProvider);
  }

  @Override
  public void injectMembers(HistoryBuilder instance) {
    // A null instance fails at once instead of partway through assignment.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.model = modelProvider.get();
    instance.presenter = presenterProvider.get();
    instance.router = routerProvider.get();
  }
}
