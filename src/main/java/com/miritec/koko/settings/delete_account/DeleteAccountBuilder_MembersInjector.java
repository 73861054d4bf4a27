/*
 * Dagger members injector that fills a DeleteAccountBuilder's package-visible router and presenter
 * fields, each from its own provider, read once per injection.
 */
package com.miritec.koko.settings.delete_account;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DeleteAccountBuilder_MembersInjector implements MembersInjector<DeleteAccountBuilder> {
  private final Provider<DeleteAccountRouter> routerProvider;

  private final Provider<DeleteAccountPresenter> presenterProvider;

  public DeleteAccountBuilder_MembersInjector(
      Provider<DeleteAccountRouter> routerProvider,
      Provider<DeleteAccountPresenter> presenterProvider) {
    assert routerProvider != null;
    this.routerProvider = routerProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<DeleteAccountBuilder> create(
      Provider<DeleteAccountRouter> routerProvider,
      Provider<DeleteAccountPresenter> presenterProvider) {
    return new DeleteAccountBuilder_MembersInjector(routerProvider, presenterProvider);
  }

  @Override
  public void injectMembers(DeleteAccountBuilder instance) {
    // A null target fails at once, before any provider is read.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The router is fetched before the presenter; building the router is where the module gives an
    // interactor to the presenter it receives, so the builder's presenter has one only if it is
    // that same instance.
    instance.router = routerProvider.get();
    instance.presenter = presenterProvider.get();
  }
}
