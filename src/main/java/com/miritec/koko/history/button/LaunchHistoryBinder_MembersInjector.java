/*
 * Fills a LaunchHistoryBinder's package-private interactor and presenter fields from two
 * providers, which the constructor or create stores and injectMembers reads on each call.
 */
package com.miritec.koko.history.button;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LaunchHistoryBinder_MembersInjector implements MembersInjector<LaunchHistoryBinder> {
  private final Provider<LaunchHistoryInteractor> interactorProvider;

  private final Provider<LaunchHistoryPresenter> presenterProvider;

  public LaunchHistoryBinder_MembersInjector(
      Provider<LaunchHistoryInteractor> interactorProvider,
      Provider<LaunchHistoryPresenter> presenterProvider) {
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<LaunchHistoryBinder> create(
      Provider<LaunchHistoryInteractor> interactorProvider,
      Provider<LaunchHistoryPresenter> presenterProvider) {
    return new LaunchHistoryBinder_MembersInjector(interactorProvider, presenterProvider);
  }

  @Override
  public void injectMembers(LaunchHistoryBinder instance) {
    // A null target fails fast here, before either field is assigned.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks both providers again, so whether two binders share an interactor or presenter
    // depends on how those providers were bound.
    instance.interactor = interactorProvider.get();
    instance.presenter = presenterProvider.get();
  }
}
